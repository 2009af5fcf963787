package com.selrelix.fastlane.wallet.model;

/**
 * Tag type entry of the master data; no field of it is read.
 */
public class TAGTYPE {
}
