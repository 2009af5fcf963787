package com.selrelix.fastlane.wallet.utils;

/**
 * Indian registration numbers such as MH12AB1234 or DL3C1234 (spaces and dashes allowed).
 */
public class UtilPatternMatch {

    public static boolean validateVehicleNumber(String vehicleNo) {
        return vehicleNo != null
                && vehicleNo.replaceAll("[\\s-]", "").toUpperCase().matches("[A-Z]{2}[0-9]{1,2}[A-Z]{0,3}[0-9]{4}");
    }
}
