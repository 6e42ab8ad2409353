package com.ibm.wplc.deploy.tasks.typedefs;

import com.ibm.wplc.deploy.tasks.utils.SimpleValue;

/**
 * Represents a user role.
 *
 */
public class Role {
		
		/**
		 * Every role is emitted under this one admin key, each role supplying its own value.
		 */
		public static final String ADMINAPP_KEY = "MapRolesToUsers";
		public static final String NO = "No";
		public static final String YES = "Yes";
		
		private boolean allauthenticated = false;
		private boolean everyone = false;
		private String groups = null;
		private String name = null;
		private String users = null;
		
		/**
		 * Default constructor.
		 */
		public Role() {
		}
		
		/**
		 * Gets the groups associated with the role.
		 * @return The groups.
		 */
		public String getGroups() {
			return this.groups;
		}
		
		/**
		 * Gets the key of the role.  This is always MapRolesToUsers.
		 * @return The key.
		 */
		public final String getKey() {
			return ADMINAPP_KEY;
		}
		
		/**
		 * Gets the name of the role (Administrator, deployer, etc.)
		 * @return The role name.
		 */
		public String getName() {
			return this.name;
		}
		
		/**
		 * @return The specific users associated with the role.
		 */
		public String getUsers() {
			return this.users;
		}
		
		/**
		 * Gets the value of the role, which is always in the form of a SimpleValue.  It is of the form
		 * {"rolename" isEveryone isAllAuthenticated "users" "groups"}.
		 * @return The role, 'cmd' format string.
		 */
		public final SimpleValue getValue() {
			// create the string
			StringBuffer buffer = new StringBuffer();
			// Builds the form {"name" Yes No "users" "groups"}, for example {"admin" No Yes "u1"
			// "g1"}.
			buffer.append("{\"");
			buffer.append(this.getName());
			buffer.append("\" ");
			buffer.append((this.isEveryone())?YES:NO);
			buffer.append(' ');
			buffer.append((this.isAllauthenticated())?YES:NO);
			buffer.append(" \"");
			// Unset users or groups are appended as the text null inside the quotes.
			buffer.append(this.getUsers());
			buffer.append("\" \"");
			buffer.append(this.getGroups());
			buffer.append("\"}");
			
			return new SimpleValue(buffer.toString());
		}
				
		/**
		 * Indicates whether or not the role allows access by 'all authenticated' users.
		 * @return True or false.
		 */
		public boolean isAllauthenticated() {
			return this.allauthenticated;
		}
		
		/** 
		 * Indicates whether or not the role allows access by everyone.
		 * @return True or false.
		 */
		public boolean isEveryone() {
			return this.everyone;
		}
		
		/**
		 * Sets whether or not access is allowed to all authenticated users.
		 * @param b True or false.
		 */
		public void setAllauthenticated(boolean b) {
			this.allauthenticated = b;
		}
		
		/**
		 * Sets whether or not accessible by everyone.
		 * @param everyone True or false.
		 */
		public void setEveryone(boolean everyone) {
			this.everyone = everyone;
		}
		
		/**
		 * Sets the groups access.
		 * @param groups The groups that have access to the specified role.
		 */
		public void setGroups(String groups) {
			this.groups = groups;
		}
		
		/**
		 * Sets the name of the role.
		 * @param name The role name.
		 */
		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * Sets the users who have access to the specified role.
		 * @param users The users that have access to the role.
		 */
		public void setUsers(String users) {
			this.users = users;
		}
}
