/*
 * Feeds an expandable navigation drawer: each group is a header title with an icon, and its
 * children are the strings mapped to that title. The header list, the icon array and the boolean
 * list are all read by group position, so they must line up index by index. getGroupView picks the
 * arrow icons from the stored user role and the expanded flag. It also recolors the title of an
 * expanded group whose boolean entry is true. Child rows show plain text only.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.Log;
import com.selrelix.fastlane.wallet.utils.SaveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationDrawerAdapter extends BaseExpandableListAdapter {
    /**
     * Reassigned on every getGroupView call, so after a bind they point at the arrows of the last
     * group view drawn, not at any fixed group.
     */
    ImageView arrow, arrowDown;
    /**
     * Read at the group position only when that group is drawn expanded; a true entry switches it
     * to the down arrow and highlight color. The constructor replaces this list with the caller's.
     */
    ArrayList<Boolean> NavArraw = new ArrayList<>();
    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child
    // title
    private HashMap<String, List<String>> _listDataChild;
    /**
     * Icon resource per group, read as imgHeader[groupPosition], so it needs at least as many
     * entries as there are headers or drawing a group throws.
     */
    private int[] imgHeader;

    /**
     * Keeps the caller's collections by reference, so later changes to them appear the next time
     * the list redraws.
     */
    public NavigationDrawerAdapter(Context context, List<String> listDataHeader,
                                   HashMap<String, List<String>> listChildData, int img[], ArrayList<Boolean> arrayList) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.imgHeader = img;
        this.NavArraw = arrayList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two lookups: the header title at groupPosition, then that title's list in the child map,
        // then the child index in that list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        String childText = (String) getChild(groupPosition, childPosition);

        // A recycled convertView is reused and only a missing one is inflated; inflating with a
        // null parent means the root layout params of the child layout are not applied.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.view_drawer_item_child, null);
        }
        TextView txtListChild = convertView
                .findViewById(R.id.txtDrawerItem);
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // Any failure here, such as a header with no entry in the child map or an out-of-range
            // position, is printed and reported as 0 children, so that group draws with nothing
            // under it.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int i, final boolean b, View convertView, ViewGroup viewGroup) {
        String headerTitle = (String) getGroup(i);
        View view = null;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.view_drawer_item, null);
        } else {
            view = convertView;
        }
        ImageView imgIcon = view.findViewById(R.id.item);
        arrow = view.findViewById(R.id.arrow);
        arrowDown = view.findViewById(R.id.arrowDown);
        // Each bind starts from a known state: both arrows hidden and the title in headerColor. A
        // recycled view can still carry the arrows or highlight color of the group it showed
        // before, and without this reset that state would carry over.
        arrow.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        imgIcon.setImageResource(imgHeader[i]);
        TextView lblListHeader = view.findViewById(R.id.txtDrawerItem);
        lblListHeader.setText(headerTitle);
        lblListHeader.setTextColor(_context.getResources().getColor(R.color.headerColor));

        // First pass, which sets the arrows for collapsed groups: role "A" (any case, so "a"
        // matches too) shows the right arrow on groups 1 and 3. Any other role, including the ""
        // default when nothing is stored, shows it on groups 2 and 5.
        if (SaveUtils.getStringValue(SaveUtils.preferenceName, _context, SaveUtils.user_role, "").equalsIgnoreCase("A")) {
            switch (i) {
                case 1:
                    arrow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    arrow.setVisibility(View.VISIBLE);
                    break;
                default:
                    arrow.setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (i) {
                case 2:
                    arrow.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    arrow.setVisibility(View.VISIBLE);
                    break;
                default:
                    arrow.setVisibility(View.GONE);
                    break;
            }
        }

        // Second pass, only for an expanded group, overriding the first. For a handled group, a
        // true NavArraw entry swaps to the down arrow and colors the title new_splash_bg, while
        // false keeps the right arrow and headerColor. Example: role "A", group 3 expanded,
        // NavArraw.get(3) true gives arrow GONE, arrowDown VISIBLE and a highlighted title.
        if (b) {
            if (SaveUtils.getStringValue(SaveUtils.preferenceName, _context, SaveUtils.user_role, "").equalsIgnoreCase("A")) {
                switch (i) {
                    case 1:
                        if (NavArraw.get(i)) {
                            arrow.setVisibility(View.GONE);
                            arrowDown.setVisibility(View.VISIBLE);
                            // Logging happens only when the debugMode string equals "true".
                            if (Log.debugMode.equals("true")) {
                                Log.e("Drawer Grp Clicked" + i, "Visible");
                            }
                            lblListHeader.setTextColor(_context.getResources().getColor(R.color.new_splash_bg));

                        } else {
                            arrow.setVisibility(View.VISIBLE);
                            arrowDown.setVisibility(View.GONE);
                            if (Log.debugMode.equals("true")) {
                                Log.e("Drawer Grp Clicked" + i, "Gone");
                            }

                        }
                        break;
                    // Role A also handles group 2 here, so an expanded group 2 gets an arrow even
                    // though the first pass leaves it hidden for this role.
                    case 2:
                        if (NavArraw.get(i)) {
                            arrow.setVisibility(View.GONE);
                            arrowDown.setVisibility(View.VISIBLE);
                            lblListHeader.setTextColor(_context.getResources().getColor(R.color.new_splash_bg));
                            if (Log.debugMode.equals("true")) {
                                Log.e("Drawer Grp Clicked" + i, "Visible");
                            }
                        } else {
                            arrow.setVisibility(View.VISIBLE);
                            arrowDown.setVisibility(View.GONE);
                        }
                        break;
                    case 3:

                        if (NavArraw.get(i)) {
                            arrow.setVisibility(View.GONE);
                            arrowDown.setVisibility(View.VISIBLE);
                            if (Log.debugMode.equals("true")) {
                                Log.e("Drawer Grp Clicked" + i, "Visible");
                            }
                            lblListHeader.setTextColor(_context.getResources().getColor(R.color.new_splash_bg));

                        } else {
                            arrow.setVisibility(View.VISIBLE);
                            arrowDown.setVisibility(View.GONE);
                            if (Log.debugMode.equals("true")) {
                                Log.e("Drawer Grp Clicked" + i, "Gone");
                            }
                        }
                        break;
                    default:
                        // Any other expanded group under role A loses both arrows.
                        arrow.setVisibility(View.GONE);
                        arrowDown.setVisibility(View.GONE);
                        break;
                }
            } else {
                // Other roles handle groups 2 and 5. There is no default branch, so any other
                // expanded group keeps what the first pass set, which for those groups is both
                // arrows hidden.
                switch (i) {
                    case 2:
                        if (NavArraw.get(i)) {
                            arrow.setVisibility(View.GONE);
                            arrowDown.setVisibility(View.VISIBLE);
                            lblListHeader.setTextColor(_context.getResources().getColor(R.color.new_splash_bg));
                            if (Log.debugMode.equals("true")) {
                                Log.e("Drawer Grp Clicked" + i, "Visible");
                            }
                        } else {
                            arrow.setVisibility(View.VISIBLE);
                            arrowDown.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        if (SaveUtils.getStringValue(SaveUtils.preferenceName, _context, SaveUtils.user_role, "").equalsIgnoreCase("A")) {
                            arrow.setVisibility(View.GONE);
                            arrowDown.setVisibility(View.GONE);
                        } else {
                            // Same toggle as group 2, except that the collapsed case is logged as
                            // well.
                            if (NavArraw.get(i)) {
                                arrow.setVisibility(View.GONE);
                                arrowDown.setVisibility(View.VISIBLE);
                                if (Log.debugMode.equals("true")) {
                                    Log.e("Drawer Grp Clicked" + i, "Visible");
                                }
                                lblListHeader.setTextColor(_context.getResources().getColor(R.color.new_splash_bg));

                            } else {
                                arrow.setVisibility(View.VISIBLE);
                                arrowDown.setVisibility(View.GONE);
                                if (Log.debugMode.equals("true")) {
                                    Log.e("Drawer Grp Clicked" + i, "Gone");
                                }
                            }
                        }
                        break;

                }
            }

        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift whenever the data changes, so they are reported as
        // not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection.
        return true;
    }
}
