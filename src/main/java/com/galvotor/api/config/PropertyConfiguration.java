/*
 * Backs the configuration accessors with a java.util.Properties map that is read from a file on
 * construction and written back by save. Setters only change the in-memory map, and nothing
 * reaches disk until save runs. The four-argument constructor and clear call save themselves. Load
 * and save failures of any kind surface as the unchecked InvalidConfigurationException.
 */
package com.galvotor.api.config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertyConfiguration implements Configuration {
	
	private static final String DEFAULT_FILE_NAME = "config.properties";
	private static final String DOMAIN = "domain";
	private static final String IS_ANONYMOUS_USER = "is_anonymous_user";
	private static final String SUBDOMAIN = "subdomain";
	private static final String TOKEN = "token";
	private static final String USER_AGENT = "user_agent";

	/**
	 * Path used for both loading and saving; a relative path resolves against the working
	 * directory.
	 */
	private String mFilename;
	
	private Properties mProperties = new Properties();
	
	public PropertyConfiguration(){
		this(DEFAULT_FILE_NAME);
	}
	
	/**
	 * Reads the file immediately, so the file must already exist and be readable or construction
	 * fails.
	 */
	public PropertyConfiguration(String filename){
		
		mFilename = filename;
		
		load();
	}

    public PropertyConfiguration(String domain, String subdomain, String token) {
        this(domain, subdomain, token, DEFAULT_FILE_NAME);
    }

    /**
     * Loads the existing file first, then overwrites the domain and, when non-null, the subdomain
     * and token before persisting. The domain is not null-checked, and Properties rejects null
     * values.
     */
    public PropertyConfiguration(String domain, String subdomain, String token, String filename) {
        this(filename);

        setDomain(domain);
        if (subdomain != null) setSubdomain(subdomain);
        if (token != null) setToken(token);
        save();
    }
    /**
     * Empties every key and persists the empty map, leaving the file with no properties.
     */
    public void clear() {
        mProperties.clear();
        save();
    }

    @Override
	public String getDomain() {
		return mProperties.getProperty(DOMAIN, "");
	}
	
	@Override
	public String getSubdomain() {
		return mProperties.getProperty(SUBDOMAIN, "");
	}
	
	@Override
	public String getToken() {
		return mProperties.getProperty(TOKEN, "");
	}
	
	@Override
	public String getUserAgent() {
		return mProperties.getProperty(USER_AGENT, "");
	}
	
	@Override
	public boolean isAnonymousUser() {
		// A missing key defaults to the string false, so the flag reads false until it is set.
		return Boolean.parseBoolean(mProperties.getProperty(IS_ANONYMOUS_USER, "" + false));
	}
	
	public void load() {
		
		// Open file for input stream, closed when the try ends, also on an error
		try (FileInputStream inStream = new FileInputStream(mFilename)) {
			// Load the file in to properties
			mProperties.load(inStream);
		}catch (Exception e) {
			// throw custom exception
            throw new InvalidConfigurationException(e);
        }
		
	}
	
	public boolean save() {
		// Create file output stream for property file, closed when the try ends, also on an error
		try (FileOutputStream outStream = new FileOutputStream(mFilename)) {
			// Save the property file to disk
			mProperties.store(outStream, null);

			return true;
		} catch (Exception e) {
			// throw custom exception
            throw new InvalidConfigurationException(e);
        }
	}
	
	public void setAnonymousFlag(boolean isAnonymousUser) {
		mProperties.setProperty(IS_ANONYMOUS_USER, "" + isAnonymousUser);
	}
	
	public void setDomain(String domain) {
		mProperties.setProperty(DOMAIN, domain);
	}
	
	public void setSubdomain(String subdomain) {
		mProperties.setProperty(SUBDOMAIN, subdomain);
	}
	
	public void setToken(String token) {
		mProperties.setProperty(TOKEN, token);
	}
	
	public void setUserAgent(String userAgent) {
		mProperties.setProperty(USER_AGENT, userAgent);
	}
}
