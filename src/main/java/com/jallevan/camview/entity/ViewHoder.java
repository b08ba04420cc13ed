/*
 * Public child views of one camera list row, filled once per inflated row and kept as its tag.
 */
package com.jallevan.camview.entity;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHoder {

	public TextView tvName;
	public TextView tvSn;
	public TextView tvIs;
	public ImageView iv;
	public ImageButton ib;


}
