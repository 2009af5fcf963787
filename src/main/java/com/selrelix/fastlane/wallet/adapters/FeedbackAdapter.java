/*
 * Shows feedback questions from a JSONArray and, for each question, a text box, a spinner or five
 * stars, depending on QuestionType. The same JSON objects also hold the answers: bind reads
 * DescriptiveAns, SelecvtiveAns and RatingAns to restore a row, and the holder's listeners write
 * them back as the user types, picks or taps. The array and the IS_FEEDBACK_OPTIONS_SELECTED flag
 * are static, so the static ViewHolder can reach them and the caller can read the answers and the
 * flag from outside after the user is done.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    private int lastPosition = -1;
    public Context mContext;
    /**
     * Static, so each new FeedbackAdapter replaces it for every holder, including holders created
     * by an earlier adapter.
     */
    static JSONArray jsonArrayFBQ;
    FragmentManager manager;
    /**
     * Set to true by any non-empty text or any star tap; nothing in this adapter sets it back to
     * false.
     */
    public static boolean IS_FEEDBACK_OPTIONS_SELECTED;

    public FeedbackAdapter(Context context, JSONArray jsonArrayFBQ) {
        this.mContext=context;
        this.jsonArrayFBQ=jsonArrayFBQ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.feedback_item_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.tvQuestion.setText(jsonArrayFBQ.getJSONObject(position).getString("Question"));

            // Keys match exactly and are case-sensitive; a type other than these three leaves the
            // row's sections as the layout or a previous bind left them.
            switch (jsonArrayFBQ.getJSONObject(position).getString("QuestionType")) {
                case "Descriptive":
                    holder.llInput.setVisibility(View.VISIBLE);
                    holder.ll_stars.setVisibility(View.GONE);
                    holder.spinSelective.setVisibility(View.GONE);
                    // optString gives "" when no answer is stored; setText also fires the
                    // TextWatcher added in the ViewHolder constructor.
                    holder.etDescriptive.setText(jsonArrayFBQ.getJSONObject(position).optString("DescriptiveAns"));
                    break;

                case "Selective": {
                    holder.llInput.setVisibility(View.GONE);
                    holder.ll_stars.setVisibility(View.GONE);
                    holder.spinSelective.setVisibility(View.VISIBLE);
                    ArrayList<String> arrayList = new ArrayList<>();
                    try {
                        JSONArray jarrSelective;
                        // SelectiveOption holds a JSON array as a string, and each option needs a
                        // Name (shown) and an ID (stored).
                        jarrSelective = new JSONArray(jsonArrayFBQ.getJSONObject(position).getString("SelectiveOption"));
                        String storedAns = jsonArrayFBQ.getJSONObject(position).optString("SelecvtiveAns", null);
                        int selected = 0;
                        for (int i = 0; i < jarrSelective.length(); i++) {
                            arrayList.add(i, jarrSelective.getJSONObject(i).getString("Name"));
                            // IDs are compared as strings, so a numeric ID 9 matches a stored "9".
                            // With options [{ID 7, Name "Good"}, {ID 9, Name "Bad"}] and stored
                            // "9", selected becomes 1 and "Bad" is shown; no match leaves selected
                            // at 0.
                            if (storedAns != null && storedAns.equals(jarrSelective.getJSONObject(i).optString("ID", null)))
                                selected = i;
                        }

                        // An empty option list leaves the spinner without a new adapter and
                        // records no answer.
                        if (arrayList.size() > 0) {
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_textview_center, arrayList);
                            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_textview_center);
                            holder.spinSelective.setAdapter(spinnerArrayAdapter);
                            holder.spinSelective.setSelection(selected);

                            // The spinner shows the stored option, or the first one if none is
                            // stored, so its ID is recorded up front. The key spelling must stay
                            // identical to the one used in onItemSelected.
                            jsonArrayFBQ.getJSONObject(position).put("SelecvtiveAns", jarrSelective.getJSONObject(selected).getString("ID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }

                }
                break;

                case "Rating":
                    holder.llInput.setVisibility(View.GONE);
                    holder.ll_stars.setVisibility(View.VISIBLE);
                    holder.spinSelective.setVisibility(View.GONE);
                    // onClick stores the rating as a string such as "3"; optInt turns it back into
                    // 3, so the first three stars are filled, and a missing value gives 0 with all
                    // five empty.
                    int rating = jsonArrayFBQ.getJSONObject(position).optInt("RatingAns", 0);
                    holder.iv_first.setImageResource(rating >= 1 ? R.drawable.img_star_selected_blue : R.drawable.img_star_empty_blue);
                    holder.iv_second.setImageResource(rating >= 2 ? R.drawable.img_star_selected_blue : R.drawable.img_star_empty_blue);
                    holder.iv_third.setImageResource(rating >= 3 ? R.drawable.img_star_selected_blue : R.drawable.img_star_empty_blue);
                    holder.iv_fourth.setImageResource(rating >= 4 ? R.drawable.img_star_selected_blue : R.drawable.img_star_empty_blue);
                    holder.iv_fifth.setImageResource(rating >= 5 ? R.drawable.img_star_selected_blue : R.drawable.img_star_empty_blue);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        try {
            // A null array throws here and is caught, so the list shows no rows instead of
            // crashing.
            return jsonArrayFBQ.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Static, so it has no reference to the adapter and works only through the static array and
     * flag.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_first, iv_second, iv_third, iv_fourth, iv_fifth;
        EditText etDescriptive;
        Spinner spinSelective;
        TextView tvQuestion;
        LinearLayout llInput, ll_stars;

        public ViewHolder(View itemView) {
            super(itemView);

            llInput = itemView.findViewById(R.id.llInput);
            ll_stars = itemView.findViewById(R.id.ll_stars);
            tvQuestion = itemView.findViewById(R.id.tvQuestion);
            etDescriptive = itemView.findViewById(R.id.etDescriptive);
            spinSelective = itemView.findViewById(R.id.spinSelective);
            iv_first = itemView.findViewById(R.id.iv_first);
            iv_second = itemView.findViewById(R.id.iv_second);
            iv_third = itemView.findViewById(R.id.iv_third);
            iv_fourth = itemView.findViewById(R.id.iv_fourth);
            iv_fifth = itemView.findViewById(R.id.iv_fifth);

            // All five stars share one onClick, which tells them apart by view ID.
            iv_first.setOnClickListener(this);
            iv_second.setOnClickListener(this);
            iv_third.setOnClickListener(this);
            iv_fourth.setOnClickListener(this);
            iv_fifth.setOnClickListener(this);


            etDescriptive.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // The answer is rewritten on every edit into the object at the holder's
                        // current adapter position.
                        jsonArrayFBQ.getJSONObject(getAdapterPosition()).put("DescriptiveAns", etDescriptive.getText().toString());

                        // Clearing the text later does not clear the flag.
                        if (etDescriptive.getText().toString().length() > 0)
                            IS_FEEDBACK_OPTIONS_SELECTED = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            // Spinner also fires this for the initial selection set in bind, which stores the
            // same ID that bind already recorded. The options are re-parsed on each selection.
            spinSelective.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        JSONArray jarrSelective;
                        // Here position is the spinner index, not the row; the row comes from
                        // getAdapterPosition().
                        jarrSelective = new JSONArray(jsonArrayFBQ.getJSONObject(getAdapterPosition()).getString("SelectiveOption"));
                        jsonArrayFBQ.getJSONObject(getAdapterPosition()).put("SelecvtiveAns", jarrSelective.getJSONObject(position).getString("ID"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        @Override
        public void onClick(View view) {
            // Set before the switch, so a tap on any star counts as an answer.
            IS_FEEDBACK_OPTIONS_SELECTED = true;
            // Each case fills the stars up to the one tapped and empties the rest, then stores the
            // count; e.g. tapping the third star fills stars one to three and stores RatingAns
            // "3".
            switch (view.getId()) {
                case R.id.iv_first:
                    iv_first.setImageResource(R.drawable.img_star_selected_blue);
                    iv_second.setImageResource(R.drawable.img_star_empty_blue);
                    iv_third.setImageResource(R.drawable.img_star_empty_blue);
                    iv_fourth.setImageResource(R.drawable.img_star_empty_blue);
                    iv_fifth.setImageResource(R.drawable.img_star_empty_blue);
                    try {
                        // Stored as a string, which bind reads back with optInt.
                        jsonArrayFBQ.getJSONObject(getAdapterPosition()).put("RatingAns", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.iv_second:
                    iv_first.setImageResource(R.drawable.img_star_selected_blue);
                    iv_second.setImageResource(R.drawable.img_star_selected_blue);
                    iv_third.setImageResource(R.drawable.img_star_empty_blue);
                    iv_fourth.setImageResource(R.drawable.img_star_empty_blue);
                    iv_fifth.setImageResource(R.drawable.img_star_empty_blue);
                    try {
                        jsonArrayFBQ.getJSONObject(getAdapterPosition()).put("RatingAns", "2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.iv_third:
                    iv_first.setImageResource(R.drawable.img_star_selected_blue);
                    iv_second.setImageResource(R.drawable.img_star_selected_blue);
                    iv_third.setImageResource(R.drawable.img_star_selected_blue);
                    iv_fourth.setImageResource(R.drawable.img_star_empty_blue);
                    iv_fifth.setImageResource(R.drawable.img_star_empty_blue);
                    try {
                        jsonArrayFBQ.getJSONObject(getAdapterPosition()).put("RatingAns", "3");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.iv_fourth:
                    iv_first.setImageResource(R.drawable.img_star_selected_blue);
                    iv_second.setImageResource(R.drawable.img_star_selected_blue);
                    iv_third.setImageResource(R.drawable.img_star_selected_blue);
                    iv_fourth.setImageResource(R.drawable.img_star_selected_blue);
                    iv_fifth.setImageResource(R.drawable.img_star_empty_blue);
                    try {
                        jsonArrayFBQ.getJSONObject(getAdapterPosition()).put("RatingAns", "4");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.iv_fifth:
                    iv_first.setImageResource(R.drawable.img_star_selected_blue);
                    iv_second.setImageResource(R.drawable.img_star_selected_blue);
                    iv_third.setImageResource(R.drawable.img_star_selected_blue);
                    iv_fourth.setImageResource(R.drawable.img_star_selected_blue);
                    iv_fifth.setImageResource(R.drawable.img_star_selected_blue);
                    try {
                        jsonArrayFBQ.getJSONObject(getAdapterPosition()).put("RatingAns", "5");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

}
