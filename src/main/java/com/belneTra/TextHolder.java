/*
 * Holds a pair of strings, each assigned through its own setter.
 */
package com.belneTra;

public class TextHolder
{
    String first;
    public void setFirst(String s)
    {
        first = s;
    }

    String second;
    public void setSecond(String s)
    {
        second = s;
    }
}
