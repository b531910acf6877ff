/*
 * View contract for the tabs screen, declaring nothing beyond BaseView.
 */
package com.sytalia.ryze.main

import com.sytalia.ryze.common.mvp.BaseView

interface TabsView : BaseView
