/*
 * Multi-bar view whose factory builds each bar as a RestBarView from the same context.
 */
package com.elbedor.fi.view

import android.content.Context

class RestMultiBarView(context: Context): ActivityMultiBarView<RestBarView>(context, { RestBarView(context) })
