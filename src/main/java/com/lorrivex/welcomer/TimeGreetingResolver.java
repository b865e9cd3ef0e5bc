/*
 * Picks the configured night, afternoon or morning greeting from the local clock hour, with night
 * wrapping past midnight.
 */
package com.lorrivex.welcomer;

import java.time.LocalTime;

public final class TimeGreetingResolver {
	private TimeGreetingResolver() {
	}

	public static String resolve(WelcomeButtonConfig config) {
		int hour = LocalTime.now().getHour();
		if (hour >= config.nightStartHour || hour < config.morningStartHour) {
			return config.nightGreeting;
		}

		if (hour >= config.afternoonStartHour) {
			return config.afternoonGreeting;
		}

		return config.morningGreeting;
	}
}
