/*
 * Marker subclass; parseConfig creates it for slots whose adzType is BANNER.
 */
package com.jh.config;

public class DAUBannerConfig extends DAUAdzBaseConfig {
}
