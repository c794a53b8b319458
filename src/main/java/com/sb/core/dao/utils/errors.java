/*
 * Declares an empty package-private class with no members.
 */
package com.sb.core.dao.utils;

class errors
{
}
