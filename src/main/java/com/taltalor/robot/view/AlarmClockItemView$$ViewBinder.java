/*
 * Wires the child views of an AlarmClockItemView to its package-visible fields and clears them
 * again. bind looks up each id in source with findRequiredView, casts the result to the field's
 * type with castView and stores it on the target. The quoted field name is what ButterKnife puts
 * in its error when a view is missing. unbind sets the same seven fields back to null, so it
 * belongs after bind, and the target must not touch those fields afterwards.
 */
package com.taltalor.robot.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taltalor.robot.R;

public class AlarmClockItemView$$ViewBinder<T extends AlarmClockItemView>  implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        // One variable is reused for every lookup, so each bound field needs a find and cast pair
        // here and a matching null line in unbind.
        View view;
        view = (View) finder.findRequiredView(source, R.id.ll_delete, "field 'll_delete'");
        target.ll_delete = finder.castView(view, R.id.ll_delete, "field 'll_delete'");
        view = (View) finder.findRequiredView(source, R.id.tv_alarm_time, "field 'tv_alarm_time'");
        target.tv_alarm_time = finder.castView(view, R.id.tv_alarm_time, "field 'tv_alarm_time'");
        view = (View) finder.findRequiredView(source, R.id.tv_alarm_morning_after, "field 'tv_alarm_morning_after'");
        target.tv_alarm_morning_after = finder.castView(view, R.id.tv_alarm_morning_after, "field 'tv_alarm_morning_after'");
        view = (View) finder.findRequiredView(source, R.id.tv_alarm_function, "field 'tv_alarm_function'");
        target.tv_alarm_function = finder.castView(view, R.id.tv_alarm_function, "field 'tv_alarm_function'");
        view = (View) finder.findRequiredView(source, R.id.tv_alarm_days, "field 'tv_alarm_days'");
        target.tv_alarm_days = finder.castView(view, R.id.tv_alarm_days, "field 'tv_alarm_days'");
        view = (View) finder.findRequiredView(source, R.id.iv_alarm_next, "field 'iv_alarm_next'");
        target.iv_alarm_next = finder.castView(view, R.id.iv_alarm_next, "field 'iv_alarm_next'");
        view = (View) finder.findRequiredView(source, R.id.iv_alarm_switch, "field 'iv_alarm_switch'");
        target.iv_alarm_switch = finder.castView(view, R.id.iv_alarm_switch, "field 'iv_alarm_switch'");
    }

    @Override
    public void unbind(T target) {
        target.ll_delete = null;
        target.tv_alarm_time = null;
        target.tv_alarm_morning_after = null;
        target.tv_alarm_function = null;
        target.tv_alarm_days = null;
        target.iv_alarm_next = null;
        target.iv_alarm_switch = null;

    }
}
