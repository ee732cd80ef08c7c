/*
 * Sets up grid credentials for the command-line client by keeping a Globus proxy properties object
 * (gp) in step with a local grid folder. The constructor makes sure that folder exists and points
 * the CA certificate path into it. init fills the certificates folder, records the user cert, key
 * and MyProxy server, asks for the cert password and delegates a proxy. info asks for the MyProxy
 * password and queries the proxy. info reads the userName that init stores, so it is empty until
 * init has run on the same instance.
 */
package kr.re.kisti.htcaascli;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.globus.tools.ui.proxy.GridProxyProperties;
import org.kisti.htc.myproxy.HTCaaS_ProxyInfo;
import org.kisti.htc.myproxy.HTCaaS_ProxyInit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * grid proxy 생성하는 클래스
 */
public class LoginGrid {
	final static Logger logger = LoggerFactory.getLogger(LoginGrid.class);
	GridProxyProperties gp = new GridProxyProperties();
	String userName = "";
	
	public LoginGrid(){
		String cogPropertiesPath = Constants.GRID + File.separator + "cog.properties";
		// When the folder is missing it is only created, and cog.properties is created only when
		// the folder already exists; the CA path is set and saved either way.
		if(!gp.hasProperties()) {
			File file = new File(Constants.GRID);
			if( !file.isDirectory() ) {
				file.mkdirs();
			}else{
				File file1 = new File(cogPropertiesPath);
				try {
					file1.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		gp.setCACertFile(Constants.GRID + File.separator + "certificates");
		gp.saveProperties();
	}
	
	public void init(String myproxyServer, String userName, String userCertPath, String userKeyPath) {
		File file = new File(Constants.GRID + "/certificates");
		// The certificates folder is filled from certificates.zip when it is absent or empty, so a
		// folder with existing files is left alone.
		if(!file.exists()){
			try {
				File file1 = new File(Constants.GRID);
				if(!file1.exists()){
					file1.mkdir();
				}
				File file2 = new File(Constants.GRID + "/certificates");
				if(!file2.exists()){
					file2.mkdir();
				}
				ZipFileExtractor.unzipFile("certificates.zip", Constants.GRID + "/certificates/certificates.zip");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if( file.listFiles().length == 0 ){
			try {
				ZipFileExtractor.unzipFile("certificates.zip", Constants.GRID + "/certificates/certificates.zip");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.userName = userName;
		gp.setUserCertFile(userCertPath);
		gp.setUserKeyFile(userKeyPath);
		gp.setMyproxyServer(myproxyServer);
		gp.saveProperties();
		String certPassword = "";
		// The stored CLI password serves as the MyProxy password, while the cert password is typed
		// here.
		String pass = HTCaasCLI.getPass();
        try 
            {
            certPassword = HTCaasCLI.getReader().readLine("Input GRID cert password : ", Constants.mask);
            } catch (IOException e) {
            e.printStackTrace();
            }
		// The file checks come after the prompt; returning here leaves the proxy flag unchanged.
		if(!new File(userCertPath).exists()) {
	        	logger.error("not exists certFile!");
	        	return;
	    }
		if(!new File(userKeyPath).exists() ) {
	        	logger.error("not exists certKeyFile!");
	        	return;
        	}

		HTCaaS_ProxyInit init = null;
		try {
			init = new HTCaaS_ProxyInit( userName, new String(certPassword.getBytes(),"UTF-8"), new String(pass.getBytes(),"UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		init.setUsername( userName );
		init.setPassword( certPassword );
		init.setMyProxyPassword( pass );
		// Only a true result marks the command as having a proxy, and false leaves the flag as it
		// was.
		boolean delegated = init.Init();
		if(delegated){
			logger.info("Succesfully delegated a proxy to myproxy server");
			HTCaasCLI.getCommand().setBoolproxy(delegated);
		}

	}
	
	public void info(){
		String pass = HTCaasCLI.getPass();
		File file = new File(Constants.GRID + "/certificates");
		if(!file.exists()){
			try {
				File file1 = new File(Constants.GRID);
				if(!file1.exists()){
					file1.mkdir();
				}
				File file2 = new File(Constants.GRID + "/certificates");
				if(!file2.exists()){
					file2.mkdir();
				}
				ZipFileExtractor.unzipFile("certificates.zip", Constants.GRID + "/certificates/certificates.zip");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if( file.listFiles().length == 0 ){
			try {
				ZipFileExtractor.unzipFile("certificates.zip", Constants.GRID + "/certificates/certificates.zip");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        try 
        {
        	// The typed value replaces the stored password, which is kept only if reading fails.
        	pass = HTCaasCLI.getReader().readLine("Input GRID My proxy password : ", Constants.mask);
        } catch (IOException e) {
        e.printStackTrace();
        }
		
		HTCaaS_ProxyInfo info = new HTCaaS_ProxyInfo(gp, userName, pass);
		info.Info();
	}
}
