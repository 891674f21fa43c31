package com.sportinginnovations.elreno.fan360.common;

/**
 * A moment (epoch milliseconds) with the pattern it is shown in, e.g. "h:mm a" or "EEE, MMM d".
 */
public class DateTimeWrapper extends Fan360Model {
    public Long timestamp;
    public String pattern;
}
