package com.lanlarex.tasker.devices.projectors;

import java.util.Json;

public class ProjectorFactory {

	/**
	 * The projector model is named by Params "Model". An unknown model throws.
	 */
	public static ProjectorDevice getDevice(Json json) throws Exception {
		String model = ((Json) json.get("Params")).getString("Model");
		switch (model) {
			case "BarcoSeries1":
				return new BarcoSeries1(json);
			case "BarcoSeries2":
				return new BarcoSeries2(json);
			default:
				throw new Exception(String.format("Unknown Projector Model: %s in %s", model, json.toString()));
		}
	}

}
