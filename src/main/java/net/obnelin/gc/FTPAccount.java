package net.obnelin.gc;

/**
 * An FTP site the built gallery is sent to: server address and port, login, password and the
 * directory on the server the gallery goes into ("" for the login directory).
 */
public class FTPAccount {
	private String address;
	private int port = 21;
	private String login;
	private String password;
	private String directory = "";

	public FTPAccount() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * What the account table shows: login@address:port/directory.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		if (login != null && login.length() != 0)
			result.append(login).append("@");
		return result.append(address).append(":").append(port).append("/").append(directory).toString();
	}
}
