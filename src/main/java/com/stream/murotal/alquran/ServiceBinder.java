package com.stream.murotal.alquran;

import android.app.Service;
import android.os.Binder;

/** The binder AudioService and AudioCacheService return: their clients get the service from it. */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
