package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

/**
 * An ad service told of each creative adapter's life cycle.
 */
public interface AdLifeCycleService {

	void onCreatedCreativeAdapter(Context context, CreativeAdapter adapter);

	void onCreatedView(View view, CreativeAdapter adapter);

	void onBeforeShow(CreativeAdapter adapter, AdContainer container);

	void onBeforeReuse(CreativeAdapter adapter);

	void onBeforeDestroy(CreativeAdapter adapter);
}
