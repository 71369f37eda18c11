/*
 * Plain data holder for one ad slot, filled field by field by DAULocalConfig.parseConfig.
 */
package com.jh.config;

/**
 * One ad slot from AdzConfig.json or the config server: its code, its ad id and the network
 * that serves it (adzUnionType 0 dbt, 1 admob, 2 gdt).
 */
public class DAUAdzBaseConfig {
    public String adzCode;
    public String adzId;
    public int adzUnionType;
}
