/*
 * Edit text that rolls back any insert of two or more chars containing a char outside its allowed
 * set, then moves the cursor to the end. A watcher keeps the text from before each change, and
 * ignoreNextChange keeps the restore's own nested change pass from overwriting that text or
 * rolling back again.
 */
package com.peltelio.yidaocar.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入过程中拦截Emoji表情的EditText
 */

public class ContainsEmojiEditText extends EditText{
	private Context context;
	
	public ContainsEmojiEditText(Context context) {
		super(context);
		this.context = context;
		initTextWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initTextWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initTextWatcher();
	}
	
	private String lastText;
	private boolean ignoreNextChange;
	
	private void initTextWatcher(){
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!ignoreNextChange){
					// Surrogate pairs arrive as two chars, so this catches them; single typed
					// chars pass unchecked.
					if(count >=2){
						//粘贴的部分
						String emojiContent = s.subSequence(start, start + count).toString();
						if(containsEmoji(emojiContent)){
							ignoreNextChange = true;
							setText(lastText);
							Editable editable = getText();
							Spannable spannable = (editable instanceof Spannable) ? (Spannable)editable : null;
							if(spannable != null){
								Spannable spanText = (Spannable)getText();
								Selection.setSelection(spanText, getText().length());
							}
						}
					}
				}else{
					// Runs inside the nested pass fired by setText above, so the next user edit is
					// checked again.
					ignoreNextChange = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(!ignoreNextChange){
					// Saved only outside a rollback, so it stays the text to restore.
					lastText = s.toString();
				}					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//DO Nothing
			}
		});
	}
	
    /**
     * 判断是否有Emoji表情
     * @param source
     * @return true 是， false 不是
     */
	public static boolean containsEmoji(String source) {
		boolean result = false; 
		int length = source.length();
		for (int i = 0; i < length; i++) {
			char codePoint = source.charAt(i);
			if ( !isValidChar(codePoint)) { // 如果不能匹配，则该字符是Emoji表情
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 是否是允许输入的字符
	 * @param codePoint 比较的单个字符
	 * @return true 不是Emoji表情符号
	 */
	private static boolean isValidChar(char codePoint) {
		// NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD pass; each surrogate half fails,
		// which is what flags chars above 0xFFFF.
		return ((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}
}
