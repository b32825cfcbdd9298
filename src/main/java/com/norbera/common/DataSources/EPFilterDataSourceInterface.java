package com.norbera.common.DataSources;

/** The screen behind a filtered list: it holds the filter the user picked. */
public interface EPFilterDataSourceInterface {
    /** The primary filter in force, or null for none. */
    FilterItem GetActivePrimaryFilter();
}
