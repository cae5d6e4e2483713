package com.tencent.jkchess;

/**
 * Held by ApolloZGame as mPermissionsChecker; the permission checks themselves go through
 * ContextCompat.
 */
public class PermissionsChecker {
}
