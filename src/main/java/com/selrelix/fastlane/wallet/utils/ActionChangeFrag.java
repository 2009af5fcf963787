/*
 * One-method callback interface whose implementers receive an int count of fragments.
 */
package com.selrelix.fastlane.wallet.utils;

public interface ActionChangeFrag {

    void removeFragFromBackStack(int andNoOfCountFrags);
}
