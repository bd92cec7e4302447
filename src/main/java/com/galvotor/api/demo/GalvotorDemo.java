/*
 * Sample calls against the Galvotor client, each building a HashMap of form-style parameter names
 * and passing it to one client method. authenticate shows a two-stage setup. A client built from a
 * configuration holding only the domain logs in. The same configuration object then gains the
 * returned token, a subdomain and a user agent before a second client is built from it. The other
 * methods that take a client expect one set up this way, while createUser and getConference build
 * their own. main runs createUser alone.
 */
package com.galvotor.api.demo;

import com.galvotor.api.bean.CheckInBean;
import com.galvotor.api.bean.ExhibitorBean;
import com.galvotor.api.bean.RecommendedTargetBean;
import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.config.SimpleConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

class GalvotorDemo {

	/**
	 * Returns a client built after login; on an ApiException the response's error body is printed
	 * and the exception is rethrown unchanged.
	 */
	public static Galvotor authenticate(String email, String password) throws ApiException {
		Galvotor galvotor = null;
		HashMap<String,String> params = null;
		SimpleConfiguration config = null;
		UserBean user = null;
		
		config = new SimpleConfiguration();
		config.setDomain("staging.events.example");
		
		// authenticate the credentials without the token and subdomain
		try {
			galvotor = new Galvotor(config, false);
			
			params = new HashMap<String,String>();
			params.put("user[email]", email);
			params.put("user[password]", password);
			
			user = galvotor.authenticate(params);
			
			String token = user.getToken();
			
			System.out.println(token);
			
			// add the token to the client
			config.setToken(token);
			
			// set the subdomain and user agent for the client
			config.setSubdomain("democon");
			// The user agent becomes the user's numeric id in decimal, so an id of 331417 is sent
			// as the string 331417.
			config.setUserAgent(Long.toString(user.getId()));
			
			// Return a fully initialized client object
			return new Galvotor(config);
		} catch (ApiException e) {
			System.out.println("\n" + e.getResponse().getErrorBody() + "\n");
			throw e;
		}
	}
	
	/**
	 * Sends the old password once and the new one under two different parameter names. The values
	 * are fixed, so the call only succeeds for an account whose current password matches the
	 * hard-coded old one.
	 */
	public static void changePassword(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> postParams = new HashMap<String,String>();
		postParams.put("usercontroller[old_passwd]", "123456");
		postParams.put("user[password]", "234567");
		postParams.put("usercontroller[new_passwd]", "234567");

		galvotor.changePassword(postParams);
	}

	/**
	 * Checks in at a location given as a type and id pair nested under check_in[location_item],
	 * then prints the display value of the returned check-in.
	 */
	public static void checkIn(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> postParams = new HashMap<String,String>();
		postParams.put("check_in[location_item][type]", "conference");
		postParams.put("check_in[location_item][id]", "1");
		
		CheckInBean checkIn = galvotor.checkIn(postParams);

		System.out.println(checkIn.getDisplayValue());
	}
	
    /**
     * Builds a client with subdomain and domain but no token, since the account does not exist
     * yet. Names sit directly under user, while the login credentials go under the nested
     * mapbuzz_auth_attributes keys.
     */
    public static void createUser() throws Exception{
        
    	// set domain in configuration and create non-preauthorized session
		SimpleConfiguration config = new SimpleConfiguration();
		config.setSubdomain("democon");
		config.setDomain("staging.events.example");
        Galvotor galvotor = new Galvotor(config, false);
        
        // create hash map for new user
        HashMap<String,String> postParams = new HashMap<String,String>();
        postParams.put("user[first_name]", "test001");
        postParams.put("user[last_name]", "test002");
        postParams.put("user[mapbuzz_auth_attributes][email]", "test005@mail.example");
        postParams.put("user[mapbuzz_auth_attributes][password]", "123456");
		
		// add the user to the client with the post parameters
        try {
	        galvotor.createUser(postParams);
        } catch (ApiException e) {
        	System.out.println("\n" + e.getResponse().getErrorBody() + "\n");
        	throw e;
        }
    }

	public static void followExhibitor(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> postParams = new HashMap<String,String>();
		postParams.put("exhibitor_id", "3");
		
		galvotor.followExhibitor(postParams);
	}
	
	public static void followUser(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> postParams = new HashMap<String,String>();
		postParams.put("user_id", "3");
		
		galvotor.followUser(postParams);
	}
	
	/**
	 * Requests the first page with a limit of 50 and prints each returned check-in's display
	 * value.
	 */
	public static void getChatter(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> getParams = new HashMap<String,String>();
		getParams.put("comment_page", "1");
		getParams.put("limit", "50");
		
		ArrayList<CheckInBean> chatter = galvotor.getChatter(getParams);
		
		for (CheckInBean checkIn : chatter) {
	    	System.out.println(checkIn.getDisplayValue());
	    }
	}
    
    /**
     * Uses the subdomain my and an id of 0 with a token-free client, printing the server's error
     * body before rethrowing any ApiException.
     */
    public static void getConference() throws Exception{

		// create and initialize the configuration object
		SimpleConfiguration config = new SimpleConfiguration();
		config.setDomain("staging.events.example");
		config.setSubdomain("my");
		
		// create non-preauthorized client
		Galvotor galvotor = new Galvotor(config, false);
		
		// request the conference with the given id
		HashMap<String,String> getParams = new HashMap<String,String>();
		
		getParams.put("id", "0");
		
		try {
			galvotor.getConference(getParams);
		} catch (ApiException e) {
			System.out.println("\n" + e.getResponse().getErrorBody() + "\n");
			throw e;
		}
    }
    
	/**
	 * Passes an empty parameter map and discards the returned value.
	 */
	public static void getConferences(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> getParams = new HashMap<String,String>();
		
		galvotor.getConferences(getParams);
	}
    
    public static void getExhibitors(Galvotor galvotor) throws Exception{

		HashMap<String,String> getParams = new HashMap<String,String>();

		ArrayList<ExhibitorBean> exhibitors = galvotor.getExhibitors(getParams);
		
		for (ExhibitorBean exhibitor : exhibitors) {
	    	System.out.println(exhibitor.getName());
	    }
	}
    
	public static void getMaps(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> getParams = new HashMap<String,String>();
		
		galvotor.getMaps(getParams);
	}
	
	public static void getRecommendedExhibitors(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> getParams = new HashMap<String,String>();

		// Unlike the list-returning calls, this one yields an array; each element's id is printed.
		RecommendedTargetBean[] targets = galvotor.getRecommendedExhibitors(getParams);
		
		for (RecommendedTargetBean target : targets) {
			System.out.println(target.getId());
		}
	}
	
	public static void getUsers(Galvotor galvotor) throws Exception{
		
		HashMap<String,String> getParams = new HashMap<String,String>();
		
		ArrayList<UserBean> users = galvotor.getUsers(getParams);
		
		for (UserBean user : users) {
	    	System.out.println(user.getFirstName());
	    }
	}
	
	public static void main(String[] args) throws Exception{
		
		createUser();
	}
	
	/**
	 * The icon[file] entry is a local file path passed as an ordinary string parameter alongside
	 * the target type and id.
	 */
	public static void updateImage(Galvotor galvotor) throws Exception {
		
		HashMap<String,String> postParams = new HashMap<String,String>();
		postParams.put("type", "user");
		postParams.put("icon[file]", "D:/test.jpg");
		postParams.put("id", "331417");
		
		galvotor.uploadImage(postParams);
	}
	
    /**
     * user_id picks the account, while nested user[employee_attributes][company_attributes] keys
     * update the position and company name in the same request.
     */
    public static void updateUser(Galvotor galvotor) throws Exception{
        
    	HashMap<String,String> postParams = new HashMap<String,String>();
    	postParams.put("user_id", "331417");
        postParams.put("user[first_name]", "Alex");
        postParams.put("user[last_name]", "Doe");
        postParams.put("user[employee_attributes][position]", "CTO");
        postParams.put("user[employee_attributes][company_attributes][name]", "Example, Inc.");

		galvotor.updateUser(postParams);
    }
}
