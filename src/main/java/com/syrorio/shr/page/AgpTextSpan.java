package com.syrorio.shr.page;

public class AgpTextSpan extends AgpControlBase
{
	/** Version ID for de/serialization */
	static final long serialVersionUID = -149011370506333025L;
}
