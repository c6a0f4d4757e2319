/*
 * Bundles the global bucket overrides and the per-resource overrides that BmpResourceManager
 * consults, in that order, when building each resource URI; either array may be null to mean no
 * overrides of that kind.
 */
package com.telletia.infra.ui.manager;

import com.telletia.infra.ui.manager.BmpResourceManager.ResolutionAdjustment;
import com.telletia.infra.ui.manager.BmpResourceManager.SpecificResAdjustment;

public class ResolutionException {
	/******************************************************************************
	 ***************************PUBLIC VARIABLES*****************************
	 ******************************************************************************/
	public final ResolutionAdjustment[] screenAdjustment;
	/**
	 * Per-resource entries take precedence over screenAdjustment and disable the fallback suffix
	 * search.
	 */
	public final SpecificResAdjustment[] specificResAdjustment;

	/******************************************************************************
	 ***************************Constracters******************************
	 ******************************************************************************/
	public ResolutionException(ResolutionAdjustment[] screenAdjustment, SpecificResAdjustment[] specificResAdjustment) {
		super();
		this.screenAdjustment = screenAdjustment;
		this.specificResAdjustment = specificResAdjustment;
	}

}
