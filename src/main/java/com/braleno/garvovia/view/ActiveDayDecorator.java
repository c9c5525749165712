/*
 * Calendar decorator that puts a colored dot under each day in a given set; the library asks
 * shouldDecorate for each day and applies decorate to the matching ones.
 */
package com.braleno.garvovia.view;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.HashSet;
import java.util.List;

/**
 * Marks the days that have campaigns with a dot under the date.
 */
public class ActiveDayDecorator implements DayViewDecorator {

    private static final int DOT_COLOR = 0xFFFF6600;

    private final HashSet<CalendarDay> days;

    public ActiveDayDecorator(List<CalendarDay> days) {
        // Copied into a HashSet so each lookup is constant time and later changes to the caller's
        // list do not affect it; matching relies on CalendarDay equality.
        this.days = new HashSet<CalendarDay>(days);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, DOT_COLOR));
    }
}
