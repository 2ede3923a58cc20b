package com.jaltalin.common.models.sportsbook;

/**
 * Push cash-out settings of the sportsbook configuration (key "pushc"). Nothing reads its contents.
 */
public class PushCashoutConfigurationDto {
}
