/*
 * Keeps a smart-dial row's photo button and text views so SmartDialAdapter can refill a recycled
 * row without looking them up again.
 */
package com.valneria.app.views.messaging;

import android.widget.ImageButton;
import android.widget.TextView;

class ViewHolder
{

    protected ImageButton photoButton;
    protected TextView nameView;
    protected TextView numberView;
    protected TextView typeView;
    final SmartDialAdapter outer;

    ViewHolder(SmartDialAdapter smartdialadapter)
    {
        super();
        outer = smartdialadapter;
    }
}
