package com.lanlarex.tasker.devices.soundprocessors;

import java.util.Json;

public class SoundProcessorFactory {

	/**
	 * The sound processor model is named by Params "Model". An unknown model throws.
	 */
	public static SoundProcessorDevice getDevice(Json json) throws Exception {
		String model = ((Json) json.get("Params")).getString("Model");
		switch (model) {
			case "DolbyCP750":
				return new DolbyCP750(json);
			default:
				throw new Exception(String.format("Unknown Sound Processor Model: %s in %s", model, json.toString()));
		}
	}

}
