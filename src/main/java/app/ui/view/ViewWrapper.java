/*
 * Small fluent wrapper around one View for setting text, a click listener and an underline, with
 * each setter returning the wrapper for chaining. Text and underline calls do nothing for views
 * that are not TextViews.
 */
package app.ui.view;

import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import sdk.util.ResourceUtils;

public class ViewWrapper {

	
	private View view;
	
	public ViewWrapper(View view){
		this.view = view;
	}
	
	/**
	 * The cast is unchecked: the target type is whatever the caller assigns to, and a wrong one
	 * fails with ClassCastException at that assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(){
		return (T) view;
	}
	
	public ViewWrapper setTextRes(int textId){
		setText(view.getContext().getString(textId));
		return this;
	}
	
	public ViewWrapper setOnClickListener(OnClickListener listener){
		view.setOnClickListener(listener);
		return this;
	}
	/**
	 * Resolves the string resource by name through ResourceUtils and then behaves like setTextRes.
	 */
	public ViewWrapper setTextByName(String textName){
		setTextRes(ResourceUtils.getInstance().getIdentifier("string", textName));
		return this;
	}
	
	public ViewWrapper underline(){
		if(view instanceof TextView){
			TextView textView = (TextView) view;
			// setFlags replaces all existing paint flags with the underline flag, which is why
			// anti-aliasing is switched back on right after.
			textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textView.getPaint().setAntiAlias(true);
		}
		return this;
	}
	
	public ViewWrapper setText(String text){
		if(view instanceof TextView){
			TextView textView = (TextView) view;
			textView.setText(text);
		}
		return this;
	}
	
	
	
}
