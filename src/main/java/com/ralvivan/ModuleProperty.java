package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/** The version, region code and MAC a speed module reports about itself. */
public class ModuleProperty extends SpeedTestOpenApi.SpeedModuleProperty {
	public ModuleProperty(String version, String region, String mac) {
		super(version, region, mac);
	}
}
