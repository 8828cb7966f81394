/*
 * Builds a placeholder view from the inc_empty layout, showing a given background image resource
 * and text resource.
 */
package com.selsaro.youche.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsaro.youche.R;

public class EmptyView extends LinearLayout {
    int imageResource;
    int textResource;

    /**
     * Inflates nothing and sets no resources; only the three-argument constructor fills in the
     * layout.
     */
    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, int id, int textid) {
        super(context);
        inflate(context, R.layout.inc_empty, this);
        imageResource = id;
        textResource = textid;
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_emptyimage).setBackgroundResource(imageResource);
        ((TextView) findViewById(R.id.tv_emptytext)).setText(textResource);
    }
}
