/*
 * Declares an empty final class with no fields or methods.
 */
package com.mellerex.freewifi;

public final class Placeholder
{
}
