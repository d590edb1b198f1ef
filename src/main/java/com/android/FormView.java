/*
 * A `ListView` whose only addition is a constructor that passes the context through.
 */
package com.android;

import android.content.Context;
import android.widget.ListView;

public class FormView extends ListView {

	public FormView(Context context) {
		super(context);
	}
}
