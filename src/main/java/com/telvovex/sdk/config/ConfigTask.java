/*
 * Resolves the remote config for a role, answering repeat requests from an in-memory per-role
 * cache and otherwise asking ConfigFetcher. Every path reports to the listener with code 0: a
 * cached entry, the first fetched item, or an empty default NoxConfigEntity on failure or an empty
 * list. Each branch also records its own event with SessionTracker.
 */
package com.telvovex.sdk.config;

import android.content.Context;

import com.telvovex.sdk.common.EntityTask;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.config.fetcher.ConfigFetcher;
import com.telvovex.sdk.config.listener.ConfigListener;
import com.telvovex.sdk.logging.SessionTracker;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSAppProEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTask extends EntityTask<ConfigContext>{

	/**
	 * Lives as long as this task instance, and entries are never removed.
	 */
	private ConfigCache cache;
	protected ConfigFetcher fetcher;
	
	public ConfigTask(ConfigContext cxt, Context context, KSAppEntity appEntity) {
		super(cxt, context, appEntity);
		fetcher = new ConfigFetcher(cxt);
		cache = new ConfigCache();
	}


	public void fetchConfig(final String roleValue,final ConfigListener listener) {
		SessionTracker.getInstance().record("ca_config");
		// A cache hit answers the listener synchronously, with no network call.
		NoxConfigEntity config = cache.get(roleValue);
		if(config != null){
			SessionTracker.getInstance().record("ca_cache_config");
			ApiResponse<NoxConfigEntity> cfg = new ApiResponse<NoxConfigEntity>();
			cfg.setData(config);
			cfg.setCode(0);
			listener.finish(cfg);
			return;
		}
		fetcher.fetchConfig(roleValue, new ResponseCallback<KSAppProEntity>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(PagedResponse<KSAppProEntity> res) {
				// Fetch failures are hidden from the listener, which gets a default entity and
				// code 0. Nothing is cached, so the next call for this role fetches again.
				SessionTracker.getInstance().record("ca_default_config");
				ApiResponse<NoxConfigEntity> cfg = new ApiResponse<NoxConfigEntity>();
				cfg.setData(new NoxConfigEntity());
				cfg.setCode(0);
				listener.finish(cfg);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PagedResponse<KSAppProEntity> res) {
				List<KSAppProEntity> list = res.getItems();
				ApiResponse<NoxConfigEntity> cfg = new ApiResponse<NoxConfigEntity>();
				// Only the first item is used. Only a non-empty result is cached, so an empty
				// reply is fetched again next time.
				if (list.size() > 0) {
					SessionTracker.getInstance().record("ca_success_config");
					NoxConfigEntity config = new NoxConfigEntity(list.get(0));
					cfg.setData(config);
					cache.put(roleValue,config);
				} else {
					SessionTracker.getInstance().record("ca_default_config");
					cfg.setData(new NoxConfigEntity());
				}

				cfg.setCode(0);
				listener.finish(cfg);
			}

		});

	}
	private static class ConfigCache{
		/**
		 * Keyed by role value; HashMap also accepts a null role.
		 */
		private Map<String,NoxConfigEntity> entries;
		public ConfigCache(){
			entries = new HashMap<String,NoxConfigEntity>();
		}
		
		public NoxConfigEntity get(String role){
			if(entries.containsKey(role)){
				return entries.get(role);
			}
			return null;
		}
		public void put(String role,NoxConfigEntity config){
			entries.put(role, config);
		}
	}
}
