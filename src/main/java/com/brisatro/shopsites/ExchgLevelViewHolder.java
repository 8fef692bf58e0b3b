package com.brisatro.shopsites;

import android.widget.CheckBox;
import android.widget.EditText;

/**
 * 层级视图
 * 
 */
public final class ExchgLevelViewHolder
{
	//视图容器
	final TjbExchgAct activity;
	
	/**
	 * 层级名称
	 */
	CheckBox nameCheck;
	
	/**
	 * 价格上限
	 */
	EditText limitEdit;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	public ExchgLevelViewHolder(TjbExchgAct activity)
	{
		// The holder is stored as the row view's tag. nameCheck and limitEdit are set by
		// ExchgLevelAdapter after construction.
		this.activity = activity;
	}
}
