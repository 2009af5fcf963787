package com.selrelix.fastlane.wallet.model;

/**
 * Declares no methods, so implementing it adds no behaviour or contract.
 */
public interface FastlaneService
{
}
