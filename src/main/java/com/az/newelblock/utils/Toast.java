package com.az.newelblock.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.az.newelblock.R;

/** A toast in the app's own look, shown for the given milliseconds (short up to 2 s, else long). */
public class Toast {
	private final android.widget.Toast toast;

	private Toast(android.widget.Toast toast) {
		this.toast = toast;
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, text,
				duration <= 2000 ? android.widget.Toast.LENGTH_SHORT : android.widget.Toast.LENGTH_LONG);
		View view = LayoutInflater.from(context).inflate(R.layout.transient_notification, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		toast.setView(view);
		return new Toast(toast);
	}

	public void show() {
		toast.show();
	}
}
