/*
 * Builds a transparent dialog from an inflated tip layout whose confirm button only dismisses it.
 */
package app.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dj.djmshare_dy.R;

/**
 * 开始提示对话框。
 */
public class StartTipDialog extends Dialog {

	public StartTipDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 *  Builder 类
	 */
	public static class Builder {
		public Context context;
		/**
		 * Null until create() runs, and reassigned by each later create() call.
		 */
		public TextView confirmButton;


		public Builder(Context context) {
			this.context = context;
		}

		public StartTipDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Declared final so the anonymous click listener can dismiss this same dialog
			// instance.
			final StartTipDialog dialog = new StartTipDialog(context, R.style.transparentDialog);
			// Inflated with a null parent, so the XML root's own layout parameters are not
			// applied.
			View layout = inflater.inflate(R.layout.djm_x2_jbs_dialog_start_tip, null);
			confirmButton = layout.findViewById(R.id.djm_btn_dialog_start_tip_confirm);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.addContentView(layout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			dialog.setContentView(layout);

			return dialog;
		}
	}




}
