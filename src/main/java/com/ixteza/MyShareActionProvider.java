/*
 * Subclasses the ActionBarSherlock ShareActionProvider without changing its behaviour: the
 * constructor and both overrides only delegate to the superclass.
 */
package com.ixteza;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.widget.ShareActionProvider;

public class MyShareActionProvider extends ShareActionProvider {
        public MyShareActionProvider(Context context) {
                super(context);
        }

        @Override
        public View onCreateActionView() {
                return super.onCreateActionView();
        }

        @Override
        public boolean onPerformDefaultAction() {
                return super.onPerformDefaultAction();
        }

        
}
