package com.telvinix.mitpv.nextpay.database;

/**
 * not intended for direct use
 */
public final class DatabaseApplication_ComponentTreeDeps {
}
