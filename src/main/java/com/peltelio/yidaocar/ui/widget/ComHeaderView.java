/*
 * Composite header widget: it inflates its layout into itself once, looks up two image views, and
 * returns them so that callers load the pictures themselves.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltelio.yidaocar.R;

public class ComHeaderView extends RelativeLayout{
    private Context context;
    private ImageView headerView,labelView;
    public ComHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Passing this as the root attaches the inflated views as children and returns this, so
        // the lookups below search this widget's own subtree.
        View view = LayoutInflater.from(context).inflate(
            R.layout.com_user_headerview,this);
        headerView = (ImageView)view.findViewById(R.id.iv_headerview);
        labelView = (ImageView)view.findViewById(R.id.iv_labelimageview);
    }
    public ImageView getHeaderView(){
        return headerView;
    }
    public ImageView getLabelView(){
        return labelView;
    }
}
