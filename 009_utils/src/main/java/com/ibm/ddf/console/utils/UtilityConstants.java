package com.ibm.ddf.console.utils;

import com.ibm.ddf.DDFService;

/**
 * Constants of the console utilities.
 */
public class UtilityConstants
{
	/** The core's settings file, which holds log.level. */
	public static final String SMDF_CONFIG_FILE_PATH = DDFService.ddfConfigFilepath;
}
