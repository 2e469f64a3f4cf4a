/*
 * Colors four fixed hashtags, deletes a tag as a whole on backspace, moves a tapped cursor to a
 * tag's end, and rolls back inserts of two or more chars that hold a char outside its allowed set.
 * A watcher saves the text before each change and restores it through the overridden setText,
 * which recolors the tags. The touch path moves the cursor through a delayed runnable and then a
 * Handler message.
 */
package com.peltelio.yidaocar.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.peltelio.yidaocar.utility.CommonUtils;

/**  
 * 高亮固定标签、整体删除标签并拦截Emoji表情的编辑框
 */

public class ComRichEditor extends EditText implements View.OnKeyListener, View.OnTouchListener {
	private Context context;
	
    public ComRichEditor(Context context) {
        super(context);
        this.context = context;
        setOnKeyListener(this);
        setOnTouchListener(this);
        initHandler();
        initTextWatcher();
    }

    public ComRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnKeyListener(this);
        setOnTouchListener(this);
        initHandler();
        initTextWatcher();
    }

    public ComRichEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOnKeyListener(this);
        setOnTouchListener(this);
        initHandler();
        initTextWatcher();
    }
    
	private String lastText;
	/**
	 * Set just before the rollback's own setText, so that nested change pass neither overwrites
	 * lastText nor starts another rollback; that pass clears it again.
	 */
	private boolean ignoreNextChange;
	
	private void initTextWatcher(){
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					if(!ignoreNextChange){
						// A character outside the basic plane arrives as a surrogate pair, so any
						// such insert has a count of at least 2; single typed chars are never
						// checked.
						if(count >=2){
							//粘贴的部分
							String emojiContent = s.subSequence(start, start + count).toString();
							if(containsEmoji(emojiContent)){
								ignoreNextChange = true;
								CommonUtils.showMessage("不支持输入Emoji表情符号");
								// Goes through the overridden setText, so the restored text keeps
								// its tag colors; the cursor is then put at the end of it.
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
						ignoreNextChange = false;
					}					
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(!ignoreNextChange){
					// The text before the change is kept for a restore; onTextChanged reads the
					// inserted text from the change's own start.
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
			if (!isValidChar(codePoint)) { // 如果不能匹配，则该字符是Emoji表情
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
		// Allows NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD; every surrogate half
		// fails, so any char above 0xFFFF makes containsEmoji true.
		return ((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));
	}
	
	/**
	 * Every text set, restores included, has each known tag colored; the text itself is kept as
	 * it is.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		String[] tags = {"#态度友好#","#环境好#","#干净卫生#","#服务周到#"};
		
		String string = text.toString();
		SpannableString spanText = new SpannableString(string);
		for(int i = 0; i < tags.length;i++){
			// Each search resumes at the end of the last match, so every non-overlapping
			// occurrence gets its own span: "#环境好##环境好#" colors 0 to 5 and 5 to 10.
			for(int at = string.indexOf(tags[i]); at != -1; at = string.indexOf(tags[i], at + tags[i].length())){
				// Exclusive at both ends, so text typed next to a tag does not take on its color.
				spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#138b78")), at, at + tags[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		super.setText(spanText, type);
	}
	
	private final int selectionWhat = 9001;
	private Handler handler;
	
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Bound to the looper of the thread running the constructor, so the cursor move runs on
        // that thread after messages already queued.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case selectionWhat:
                    ComRichEditor.this.setSelection(msg.arg1);
                    break;
                default:
                	break;
                }
            }
        };
    }
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		String[] tags = {"#态度友好#","#环境好#","#干净卫生#","#服务周到#"};
		
		String text = this.getText().toString();
		
		if(keyCode == KeyEvent.KEYCODE_DEL &&
				event.getAction()== KeyEvent.ACTION_DOWN){
			int selectStart = this.getSelectionStart();
			
			// Only the first occurrence of each tag is checked. For "#环境好#" at index 2 with length
			// 5, a cursor from 3 through 7 deletes chars 2 to 6 as a whole.
			for(int i = 0; i < tags.length; i++){
				int startCursor = text.indexOf(tags[i]);
				int endCursor = 0;
				
				if(startCursor!=-1){//包含了标签
					endCursor = startCursor + tags[i].length();
					
					if(selectStart != 0){//不是第一个在编辑
						// A cursor right at the tag's start fails this test, so the key falls
						// through and deletes the character before the tag.
						if(selectStart > startCursor && selectStart <= endCursor){
							//整体删除光标所在的标签
							String string = this.getText().toString();						
							String sub1 = string.substring(0, startCursor);
							String sub2 = string.substring(startCursor+tags[i].length());
							setText(sub1+sub2);
							this.setSelection(startCursor);
							
							// Returning true consumes the key, so the editor's own single-char
							// delete does not also run.
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false below so the editor still handles the touch and places the cursor; the 1
		// ms post reads the position after that.
		if(event.getAction() == MotionEvent.ACTION_UP){
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					//检查文本中包含的关键字
					String[] tags = {"#态度友好#","#环境好#","#干净卫生#","#服务周到#"};
					
					String text = ComRichEditor.this.getText().toString();
					int selectStart = ComRichEditor.this.getSelectionStart();
					int startCursor = 0;
					int endCursor = 0;
					
					for(int i = 0; i < tags.length; i++){
						startCursor = text.indexOf(tags[i]);
						
						if(startCursor != -1){//包含了标签
							if(selectStart != 0){//不在首位
								// The range includes both tag edges, so adjoining tags can both
								// match: in "#环境好##干净卫生#" a cursor at 5 queues 5 and then 10, and
								// the later message leaves it at 10.
								if(selectStart >= startCursor && selectStart <= startCursor + tags[i].length()){
									//光标落在标签内时移到标签末尾
									endCursor = startCursor + tags[i].length();
									Message msg = new Message();
									msg.what = selectionWhat;
									msg.arg1 = endCursor;
									handler.sendMessageDelayed(msg, 1);//1ms
								}
							}	
						}
					}
				}
			},1);
		}
		return false;
	}

}
