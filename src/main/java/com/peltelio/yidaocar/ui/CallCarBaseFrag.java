/*
 * Abstract fragment base whose subclasses must implement view setup and data loading.
 */
package com.peltelio.yidaocar.ui;

import com.peltelio.yidaocar.ui.base.BaseFragment;

/**
 * Description: 业务基类
 */
public abstract class CallCarBaseFrag extends BaseFragment {

	public abstract void initViews();
	public abstract void loadData();

}
