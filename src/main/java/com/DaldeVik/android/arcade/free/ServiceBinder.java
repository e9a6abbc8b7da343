/*
 * Binder that carries a ZvVService reference so bound clients can reach the service.
 */
package com.DaldeVik.android.arcade.free;

import android.os.Binder;

public final class ServiceBinder extends Binder{

	 final ZvVService service;
	 
	 public ServiceBinder(ZvVService service){
		  this.service = service;	   
	 }
}
