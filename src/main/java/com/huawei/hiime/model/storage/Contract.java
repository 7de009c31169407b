/*
 * Groups three empty nested interfaces under one storage contract type.
 */
package com.huawei.hiime.model.storage;

public interface Contract {

	interface UserProfile {
	}

	interface Intelligent {
	}

	interface Calendar {
	}
}
