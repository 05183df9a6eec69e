/*
 * Defines the "storage" plugin: its name, its version, its five API names and the three storage
 * adapter class names it offers for registration. It also declares the option and result holders
 * those adapters read and fill. All three adapters share these holders, so changing a field here
 * affects every adapter.
 */
package com.lorriria.nt.ability.plugin.storage;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

/**
 * Modo 本地保存的API
 *
 */
public class Plugin_storage extends Plugin<Plugin_storage.Config> {

	public Plugin_storage() {
		this.name = "storage";
		this.version = "1.0.0";

		this.apiList.add("setItem");
		this.apiList.add("getItem");
		this.apiList.add("removeItem");
		this.apiList.add("clear");
		this.apiList.add("accountData");
	}

	@Override
	protected ArrayList<String> onPrepareAdapterClassNames2Register() {
		// Builds a new list on each call. The names carry no package and match the default, file
		// and memory adapter classes in this package.
		ArrayList<String> classNames = new ArrayList<>();
		classNames.add("PluginAdapter_storage_default");
		classNames.add("PluginAdapter_storage_file");
		classNames.add("PluginAdapter_storage_memory");
		return classNames;
	}

	public static class Config {
		public String host;
	}

	public static class Opt_setItem {
		public Integer id;	//数据的id
		public String key;	//数据存储键
		public String value;//数据存储项
	}

	public static class Result_setItem {
		public Result_setItem(Integer status) {
			this.status = status;
		}

		public Integer status;	//状态标识
	}

	public static class Opt_storage {
		public Integer id;	//数据的id
		public String key;	//数据键值
		public String value;//数据内容
	}

	public static class Result_storage {
		public Result_storage(Object result) {
			this.result = result;
		}

		public Object result;
	}

	public static class Opt_getItem {
		public Integer id;	//数据的id
		public String key;	//数据存储键
	}

	public static class Result_getItem {
		public Result_getItem(Object data) {
			this.data = data;
		}

		/**
		 * Typed as Object because the adapters put different types here: Opt_storage from the
		 * preferences and memory adapters, FileBean from the file adapter.
		 */
		public Object data;//数据
	}

	public static class Opt_removeItem {
		public Integer id;	//数据的id
		public String key;	//数据存储键
	}

	public static class Result_removeItem {
		public Result_removeItem(Integer status) {
			this.status = status;
		}

		Integer status;//状态标识
	}

	public static class Opt_clear {
		public Integer id;	//数据的id
		public String key;	//数据存储键
	}

	public static class Result_clear {
		public Result_clear(Integer status) {
			this.status = status;
		}

		public Integer status;//状态标识
	}

    public static class Opt_accountData {
        public String saveFileName;

    }

    public static class Result_accountData {
        public Result_accountData(Integer status,String loginDate) {
            this.status = status;
			this.loginDate = loginDate;
        }

        Integer status;
		/**
		 * Holds the JSON array of saved accounts that accountData builds in the file adapter.
		 */
		String loginDate;

    }
}
