package com.selrelix.fastlane.wallet.utils;

import androidx.core.content.FileProvider;

/**
 * Class to Extend FileProvider
 */
public class GenericFileProvider extends FileProvider {
}
