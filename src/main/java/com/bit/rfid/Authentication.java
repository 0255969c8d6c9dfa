/*
 * Reads an identity card through an RFIDReader and a Thrift CryptoService and returns the server's
 * final result string. A full read prepares the reader, opens a framed binary Thrift socket,
 * registers a server-side state machine keyed by the reader serial, opens the card and reads file
 * 6002. It then runs two retry loops that pass random values between server and card, and finally
 * reads files 6011, 6012, 6013 and 6021 and asks the server for the result. The steps share fields
 * (reader, sn, cmdOneResult, createResponse, encryptRequest, decryptRequest, file6002,
 * cardFileInfo, externalRandom), so they must run in the order the public methods call them.
 * Helpers report failure as null or false instead of throwing, and a COMException sets reader to
 * null so every later card step fails fast.
 */
package com.bit.rfid;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bit.listener.ReadListener;
import com.bit.rfid.SubExceptions.COMException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

import unnamed.CreateRequest;
import unnamed.CreateResponse;
import unnamed.CryptoService;
import unnamed.DebugLog;
import unnamed.DecryptRequest;
import unnamed.DecryptResponse;
import unnamed.EncryptRequest;
import unnamed.EncryptResponse;

public class Authentication {
	/**
	 * Passed to RFIDReader.getInstance and, as bytes, to control(32); the value "bluetooth" also
	 * triggers the extra command in connectReader.
	 */
	private String comType;
	private String uartComName;
	private Boolean testServer;
	private String ipAddr;

	private Context context;
	/**
	 * Set by initReader or connectReader and set back to null by any card helper that catches a
	 * COMException; every helper checks it first, so one device error makes the remaining card
	 * steps return null or false at once.
	 */
	private RFIDReader reader = null;

	private CreateRequest pendingRequest = null;
	/**
	 * Latest reply from serviceClient.create; its statMachId names the server session for every
	 * later encrypt and decrypt call, so authServerWithReader must succeed before serverAuthStage
	 * runs.
	 */
	private CreateResponse createResponse = null;
	/**
	 * Created by serverAuthStage with stage 0 and then changed in place by serverAuth, so
	 * serverAuth needs a stage-0 call earlier in the same attempt; otherwise its null access is
	 * caught and it returns null.
	 */
	private EncryptRequest encryptRequest = null;
	/**
	 * Created by serverAuthStage with stage 1 and reused by serverGetCardInfo, which adds the
	 * card's reply and externalRandom to the same object.
	 */
	private DecryptRequest decryptRequest = null;
	private DecryptResponse decryptResponse = null;
	private CryptoService.CryptoClient serviceClient = null;

	private int svrPort;
	private int cardOpenTimeout;
	/**
	 * Bounds every retry loop; zero or a negative value skips the loops, leaving resp null, so the
	 * read ends in the matching exception.
	 */
	private int authRetryCount;
	/**
	 * Hex text of the reader's reply to the 090f command sent in initReader; authServerWithReader
	 * sends it as the stage-0 random.
	 */
	private String cmdOneResult;
	/**
	 * Hex-encoded by initReader but decoded with Ulitily.byte2String by connectReader, so its
	 * format depends on which setup ran.
	 */
	private String sn;

	/**
	 * Opened by connectServer; the no-argument getIDInfoString closes it on both success and
	 * failure.
	 */
	private TSocket socket = null;
	private String pendingInfo = null;

	/**
	 * Raw contents of card file 6002, stored by readCardBasicInfo and sent as the certificate in
	 * both server stages.
	 */
	private String file6002;
	/**
	 * The '&'-joined card files built by readCardInfoFiles; serverAuthStage stage 1 sends it as
	 * decrypt data.
	 */
	private String cardFileInfo;
	/**
	 * Second random from the card, filled by cardIAuthAndGetEAuth or getExternalRandom during the
	 * first loop; serverGetCardInfo reads it later, and the second loop never refreshes it.
	 */
	private String externalRandom;
	public Authentication(Context context, AuthenPara authpara) {
		this.context = context;
		this.comType = authpara.comType;
		this.uartComName = authpara.uartComName;
		this.ipAddr = authpara.ipAddr;
		this.svrPort = authpara.svrListenPort;
		this.cardOpenTimeout = authpara.cardOpenTimeout;
		this.authRetryCount = authpara.authRetryCnt;
		this.testServer = authpara.testServer;
	}

	/**
	 * Per-step timings joined by logTime with no separator; the no-argument getIDInfoString resets
	 * it before each read and logs it afterwards.
	 */
	private  String timeLog = null;

	long lastTimestamp = 0;

	/**
	 * Appends the time since the previous call and then resets lastTimestamp, so each entry is one
	 * step's duration: if reader setup takes 350 ms, "ReaderInit: 350" is added. Callers set
	 * lastTimestamp at the start of a read so the first entry is measured from there.
	 */
	private void logTime(String fun) {
		timeLog += fun + ": " + (System.currentTimeMillis() - lastTimestamp);
		DebugLog.verbose("timeFlag",fun + ": "+ (System.currentTimeMillis() - lastTimestamp));
		lastTimestamp = System.currentTimeMillis();
	}

	/**
	 * A null or empty readerType falls through to the full server-assisted read. Any other value
	 * reads locally through control(73) and then opens the card as mifare_s50, with no server
	 * involved.
	 */
	public String getIDInfoString(String readerType) throws Exception
	{
		if (readerType == null || readerType.equals("")) {
			return getIDInfoString();
		}

		sendReadInfo(1);
		String resp = null;
		lastTimestamp = System.currentTimeMillis();
		String errStage = "";
		long randCmdTime = System.currentTimeMillis();

		// connectReader both creates the reader and opens it as id_sam, so readReaderSn and
		// readPower below depend on it succeeding.
		if (!connectReader()) {

			throw new Exception("读写器连接错误");
		}
		logTime("ReaderInit");

		String msn = readReaderSn();
		if (msn == null) {

			throw new Exception("读写器序列号读取错误");
		}
		sendReadMsn(msn);

		logTime("ReaderGetMsn");
		//read power
		int power = readPower();
		// readPower returns -1 only when no reader exists; a failed query returns 0, which passes
		// this check.
		if (power < 0) {

			throw new Exception("读写器读取电量值错误");
		}
		sendReadPower(power);

		logTime("ReaderGetPower");

		// Tries the local read up to authRetryCount times, keeping the first non-null hex string;
		// errStage records only that the last attempt failed.
		for (int i = 0; i < authRetryCount; i++) {

			resp = readTextPhoto();
			logTime("LocalIDReaderReadCard");
			if (resp != null)
				break;
			errStage = "LocalIDReaderReadCard";

		}
		// When the mifare_s50 open and UID query succeed, resp is replaced by the getUidS value
		// whatever the loop produced. When they throw, resp keeps the loop's result and the error
		// is only logged.
		try {
			DebugLog.warn("", "open" + " mifare_s50");
			reader.open("mifare_s50");
			resp = reader.getUidS();
			DebugLog.warn("", "open" + " mifare_s50" + " ok" + resp);

		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		if (resp == null) {

			throw new Exception("读身份证信息出错:" + errStage + randCmdTime);

		}
		// Runs control(33) on the success path too; its failure is logged as a disconnect error
		// and does not affect the returned string.
		try {
			reader.control(33);
		} catch (Exception e1) {

			DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

		}


		return resp;

	}

	/**
	 * Runs control(73) and hex-encodes whatever bytes the reader writes; any exception, including
	 * an unset reader, becomes null so the caller can retry.
	 */
	private String readTextPhoto() {

		try {
			ByteArrayOutputStream textPhoto = new ByteArrayOutputStream();

			reader.control(73, textPhoto);

			return Ulitily.byteArrayToHexString(textPhoto.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
	}

	//连接读写器
	private boolean connectReader() {
		// Similar to initReader, but decodes the serial with byte2String, stores no cmdOneResult
		// and also opens id_sam, so it suits only the local read path.
		try {

			reader = RFIDReader.getInstance(context, comType);

			// Called after getInstance and before the first control call, so the device name is in
			// place before any command reaches the reader.
			RFIDReader.setUartDeviceName(uartComName);
             ByteArrayInputStream type = new ByteArrayInputStream(comType.getBytes());

             reader.control(32, type);

             ByteArrayOutputStream msn = new ByteArrayOutputStream();

             reader.control(45, msn);
             sn = Ulitily.byte2String(msn.toByteArray());
             System.out.println("sn:" + sn);

            // A COMException from the open, or from any earlier step, leads to control(33) and
            // false; any other exception returns false without that call.
            reader.open("id_sam");
             // extra configuration command for bluetooth readers
     		if (comType.equals("bluetooth")) {
     			byte[] data = { 1, 1, (byte) 0x80, 0x1e };
     			ByteArrayInputStream cmd = new ByteArrayInputStream(data);
     			ByteArrayOutputStream result = new ByteArrayOutputStream();
     			try {
     				// A failure of this command is only printed and does not make connectReader
     				// fail.
     				reader.control(39, cmd, result);
     			} catch (Exception e) {
     				e.printStackTrace();
     			}
     		}
		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			return false;
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Wraps getIDInfoStringShell so that timeLog is logged and the Thrift socket is closed on both
	 * exits; the original exception is rethrown unchanged.
	 */
	public String getIDInfoString() throws Exception {
		timeLog = null;
		try {
			String temp = getIDInfoStringShell();
			DebugLog.info("timeEvent",timeLog);
			if (socket != null)
				socket.close();
			return temp;
		} catch (Exception e) {
			if (socket != null)
				socket.close();
			DebugLog.info("timeEvent err",timeLog);
			throw e;
		}
	}

	/**
	 * Each numbered check throws a message naming the failed phase, and sendReadInfo reports
	 * progress codes 1, 4 and 5 as the read advances. After the card opens, the multi-APDU probe
	 * decides which first-loop branch runs, and the two loops need authServerWithReader to have
	 * created a fresh server session.
	 */
	public String getIDInfoStringShell() throws Exception {

		sendReadInfo(1);
		String resp = null;
		lastTimestamp = System.currentTimeMillis();
		String errStage = "";
		long randCmdTime = System.currentTimeMillis();

		if (!initReader()) {

			throw new Exception("读写器连接错误");
		}
		logTime("ReaderInit");

		if (!connectServer()) {

			throw new Exception("服务器连接出错，请确认是否连接到互联网");
		}
		logTime("ServerConnect");

		// Registers a server state machine with the serial and command reply captured by
		// initReader; createResponse now holds the session id used by serverAuthStage.
		if (!authServerWithReader(sn, cmdOneResult, 0)) {

			throw new Exception("服务器认证出错");
		}
		logTime("ServerAuthWithReader");

		sendReadInfo(4);

		if (!openCard()) {

			throw new Exception("寻卡出错，请确认卡放在读写器上");
		}
		logTime("CardConnect");

		sendReadInfo(5);
		
		// A COMException inside the probe also sets reader to null, so readCardBasicInfo below
		// then returns null and the read stops with the basic-info error.
		multiApduSupported = testMultiApdu();
		
		if (readCardBasicInfo() == null) {


			throw new Exception("读卡基本信息出错");
		}
		logTime("CardRead6002");

		

		// First loop: the server returns a random for file 6002, the card answers it, and the
		// server's reply must then pass the card's check; each failure records errStage and starts
		// the next attempt with a new server random.
		for (int i = 0; i < authRetryCount; i++) {
			long authTime = System.currentTimeMillis(); 
			resp = serverAuthStage(file6002, 0);
			logTime("ServerGetIAuthRnd");
			if (resp == null) {
				errStage = "ServerGetIAuthRnd";
				continue;
			}


			if (multiApduSupported){
				// Sends both commands in one call; the reply is the card answer joined with the
				// external random, and externalRandom is set as a side effect.
				resp = cardIAuthAndGetEAuth(resp);
				logTime("CardIAuthAndGetEAuthRnd");
				if (resp == null) {

					errStage = "CardIAuthAndGetEAuthRnd";
					continue;
				}
				DebugLog.debug("","authTime 1 stage:" + (System.currentTimeMillis() - authTime));
				resp = serverAuth(resp);	
				
			} else{
				// Single-command path: the card answer and the external random come from two
				// separate control(40) calls and are joined before serverAuth.
				resp = cardIAuth(resp);
				logTime("CardIAuth");
				if (resp == null) {
					errStage = "CardIAuth";
					continue;
				}

				randCmdTime = System.currentTimeMillis();
				
				String erandtmp = getExternalRandom();
				randCmdTime = System.currentTimeMillis() - randCmdTime;
				logTime("CardGetEAuthRnd");
				if (erandtmp == null) {
					errStage = "CardGetEAuthRnd" + "+" + randCmdTime;
					continue;
				}
				DebugLog.debug("","authTime 1 stage:" + (System.currentTimeMillis() - authTime));
				
				// serverAuth splits this string at fixed offsets, so each part must be exactly 22
				// characters for the split to line up.
				resp = serverAuth(resp + erandtmp);
			}
			logTime("ServerAuth");
			if (resp == null) {

				errStage = "ServerAuth";
				continue;
			}

			// Success only breaks the loop; resp keeps the server's reply and is not used after
			// the null check below.
			if (verifyCardAuth(resp)) {
				logTime("CardEAuth");
				DebugLog.log("eauth ok...");

				break;
			}

			errStage = "CardEAuth";
			// Cleared so that running out of attempts after a failed card check still reaches the
			// exception below.
			resp = null;
			logTime("CardEAuth");
		}

		if (resp == null) {

			throw new Exception("解析卡内容出错1:" + errStage + randCmdTime);

		}

		// Reads the info files only after the first loop succeeds, and also stores the joined
		// string in cardFileInfo for stage 1.
		resp = readCardInfoFiles();
		logTime("CardGetInfo");
		if (resp == null) {

			throw new Exception("读身份证文件出错");
		}
		DebugLog.log( "~~~~~~~~~~~CardGetInfo" + resp);
		// Second loop: every attempt re-registers with the server first, which replaces
		// createResponse, so serverAuthStage stage 1 runs against a new session id.
		for (int i = 0; i < authRetryCount; i++) {
			DebugLog.log(  "~~~~~~~~~~~file6002" + file6002);
			Boolean authResult = authServerWithReader(sn, cmdOneResult, 0);
			logTime("ServerAuthWithReader");
			if (!authResult) {

				errStage = "ServerAuthWithReader";
				resp = null;
				continue;
			}
			long authTime = System.currentTimeMillis(); 
			resp = serverAuthStage(file6002, 1);
			logTime("ServerAuthInit");
			if (resp == null) {
				errStage = "ServerAuthInit";
				continue;
			}

			randCmdTime = System.currentTimeMillis();
			resp = cardIAuth(resp);
			randCmdTime = System.currentTimeMillis() - randCmdTime;
			logTime("CardIAuth");
			DebugLog.debug("","authTime 2 stage:" + (System.currentTimeMillis() - authTime));
			if (resp == null) {

				errStage = "CardIAuth";
				continue;
			}
			// Passes the card answer together with externalRandom from the first loop; the
			// server's result is the string finally returned.
			resp = serverGetCardInfo(resp);
			logTime("ServerGetCardInfo");
			if (resp == null) {

				errStage = "ServerGetCardInfo";
				continue;
			}
			break;
		}

		if (resp == null) {

			throw new Exception("解析卡内容出错2:" + errStage + randCmdTime);

		}

		return resp;
	}


	/**
	 * Same flow as getIDInfoStringShell but always uses the single-command path and never probes
	 * multi-APDU. num 1 to 5 throws at the checkpoints below to stop the read part way; any other
	 * value runs to the end.
	 */
	public String getIDInfoString(int num) throws Exception {

		sendReadInfo(1);
		String resp = null;
		lastTimestamp = System.currentTimeMillis();
		String errStage = "";
		long randCmdTime = System.currentTimeMillis();

		if (!initReader()) {

			logTime("ReaderInit err");
			throw new Exception("读写器连接错误");
		}
		logTime("ReaderInit");

		if (!connectServer()) {

			logTime("ServerConnect err");
			throw new Exception("服务器连接出错，请确认是否连接到互联网");
		}
		logTime("ServerConnect");
		if (!authServerWithReader(sn, cmdOneResult, 0)) {

			logTime("ServerAuthWithReader err");
			throw new Exception("服务器认证出错");
		}
		logTime("ServerAuthWithReader");
		// Checkpoint 1: stops after the reader is registered with the server, before the card is
		// opened.
		if (num == 1) {	//退出

			throw new Exception("测试点  " + num + "  退出");
		}
		sendReadInfo(4);



		if (!openCard()) {

			logTime("CardConnect err");
			throw new Exception("寻卡出错，请确认卡放在读写器上");
		}
		logTime("CardConnect");


		sendReadInfo(5);
		
		
		if (readCardBasicInfo() == null) {

			logTime("CardRead6002 err");
			throw new Exception("读卡基本信息出错");
		}
		logTime("CardRead6002");

		
		for (int i = 0; i < authRetryCount; i++) {
			long authTime = System.currentTimeMillis(); 
			resp = serverAuthStage(file6002, 0);
			logTime("ServerGetIAuthRnd");

			if (resp == null) {
				DebugLog.warn("", "retry " + i);
				errStage = "ServerGetIAuthRnd";
				continue;
			}
			
			// Checkpoint 2 throws inside the retry loop, so it ends the read at the first server
			// random that succeeds and no later attempt runs.
			if (num == 2) {	//退出

				throw new Exception("测试点  " + num + "  退出");
			}

			resp = cardIAuth(resp);
			logTime("CardIAuth");
			if (resp == null) {
				DebugLog.warn("", "retry " + i);
				errStage = "CardIAuth";
				continue;
			}

			randCmdTime = System.currentTimeMillis();
			String erandtmp = getExternalRandom();
			randCmdTime = System.currentTimeMillis() - randCmdTime;
			logTime("CardGetEAuthRnd");

			if (erandtmp == null) {
				DebugLog.warn("", "retry " + i);
				errStage = "CardGetEAuthRnd" + "+" + randCmdTime;
				continue;
			}
			DebugLog.debug("","authTime 1 stage:" + (System.currentTimeMillis() - authTime));
			resp = serverAuth(resp + erandtmp);
			logTime("ServerAuth");
			if (resp == null) {
				DebugLog.warn("", "retry " + i);
				errStage = "ServerAuth";
				continue;
				
			}

			// Checkpoint 3: stops after the server has answered, before the card's check is
			// requested.
			if (num == 3) {	//退出

				throw new Exception("测试点  " + num + "  退出");
			}
			
			
			if (verifyCardAuth(resp)) {
				logTime("CardEAuth");
				DebugLog.log("eauth ok...");

				break;
			}

			errStage = "CardEAuth";
			resp = null;
			logTime("CardEAuth");

		}

		if (resp == null) {

			throw new Exception("解析卡内容出错1:" + errStage + randCmdTime);

		}

		resp = readCardInfoFiles();
		logTime("CardGetInfo");
		if (resp == null) {
			throw new Exception("读身份证文件出错");
		}
		for (int i = 0; i < authRetryCount; i++) {

			Boolean authResult = authServerWithReader(sn, cmdOneResult, 0);
			logTime("ServerAuthWithReader");
			if (!authResult) {

				errStage = "ServerAuthWithReader";
				resp = null;
				continue;
			}
			
			// Checkpoints 4 and 5 stop the second loop after re-registration and after the stage-1
			// server random respectively.
			if (num == 4) {	//退出

				throw new Exception("测试点  " + num + "  退出");
			}
			
			long authTime = System.currentTimeMillis(); 
			resp = serverAuthStage(file6002, 1);
			logTime("ServerGetIAuthRnd");
			if (resp == null) {
				DebugLog.warn("", "retry " + i);
				errStage = "ServerGetIAuthRnd";
				continue;
			}

			if (num == 5) {	//退出

				throw new Exception("测试点  " + num + "  退出");
			}
			
			randCmdTime = System.currentTimeMillis();
			resp = cardIAuth(resp);
			randCmdTime = System.currentTimeMillis() - randCmdTime;
			logTime("CardIAuth");
			DebugLog.debug("","authTime 2 stage:" + (System.currentTimeMillis() - authTime));
			if (resp == null) {
				DebugLog.warn("", "retry " + i);
				errStage = "CardIAuth";
				continue;
			}
			resp = serverGetCardInfo(resp);
			logTime("ServerGetCardInfo");
			if (resp == null) {
				DebugLog.warn("", "retry " + i);
				errStage = "ServerGetCardInfo";
				continue;
			}
			break;
		}

		if (resp == null) {

			throw new Exception("解析卡内容出错2:" + errStage + randCmdTime);

		}

		return resp;
	}

	
	/**
	 * Sets reader, sn and cmdOneResult, all of which authServerWithReader needs. On a COMException
	 * it runs control(33) before returning false; other exceptions return false directly.
	 */
	private Boolean initReader() {
		try {

			reader = RFIDReader.getInstance(context, comType);
			

			RFIDReader.setUartDeviceName(uartComName);
            ByteArrayInputStream type = new ByteArrayInputStream(comType.getBytes());
            reader.control(32, type);

            ByteArrayOutputStream msn = new ByteArrayOutputStream();

            reader.control(45, msn);

            // Hex-encoded here, unlike connectReader, so the serial sent to the server is the hex
            // text of the raw reply.
            sn = Ulitily.byteArrayToHexString(msn.toByteArray());

			byte[] cmd_data = Ulitily.hexStringToByteArray("090f");
			ByteArrayInputStream cmd1 = new ByteArrayInputStream(cmd_data);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			reader.control(39, cmd1, result);

			DebugLog.info("","cmd 1 return:" + Ulitily.byteArrayToHexString(result.toByteArray()));
			cmdOneResult = Ulitily.byteArrayToHexString(result.toByteArray());

		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());

			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the serial as hex text; a COMException also sets reader to null, so readPower later
	 * returns -1.
	 */
	private String readReaderSn() {
		if (reader == null) {
			return null;
		}

		try {
			ByteArrayOutputStream msn = new ByteArrayOutputStream();

			reader.control(45, msn);

			Log.i("TAG", "reader'sn:" + Ulitily.byteArrayToHexString(msn.toByteArray()));
			return Ulitily.byteArrayToHexString(msn.toByteArray());
		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return null;
		} catch (Exception e) {

			e.printStackTrace();
	
			return null;
		}
	}

	/**
	 * Passes control(42)'s return value straight through as the power level.
	 */
	private int readPower() {
		if (reader == null) {
			return -1;
		}
		try {
			int rc = reader.control(42);
			Log.i("", "power: " + rc);
			return rc;
		} catch (COMException comErr) {

			return 0;
		} catch (Exception e) {

			return 0;
		}
	}

	/**
	 * Opens the card as cid_card; only a COMException clears reader, so after another exception a
	 * later step may still reach the device.
	 */
	private Boolean openCard() {
		if (reader == null) {
			return false;
		}
		try {
			reader.open("cid_card");
			return true;
		} catch (COMException comErr) {
			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return false;

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends the file id as ASCII bytes through control(70) and decodes the reply with byte2String;
	 * null means no reader, or an error during the read.
	 */
	private String readCardFile(String file) {
		if (reader == null) {
			return null;
		}

		try {
			ByteArrayInputStream cmd = new ByteArrayInputStream(file.getBytes());
			ByteArrayOutputStream result = new ByteArrayOutputStream();

			reader.control(70, cmd, result);
			return Ulitily.byte2String(result.toByteArray());
		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return null;

		} catch (Exception e) {

			DebugLog.warn("", "Exception:" + e.getMessage());
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Stores the result in file6002 even when it is null, so a failed read also clears the
	 * certificate used by later server stages.
	 */
	private String readCardBasicInfo() {
		try {
			file6002 =  readCardFile("6002");
			return file6002;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Set only by getIDInfoStringShell from testMultiApdu, before the first loop reads it.
	 */
	private  Boolean multiApduSupported;
	private String cardIAuthAndGetEAuth(String irand) {
		if (reader == null) {
			return null;
		}

		try {
			// Two commands joined by a comma travel in one control(53) call; the reply is expected
			// in the same comma-separated form.
			ByteArrayInputStream cmd = new ByteArrayInputStream((irand + "," + "0084000008").getBytes());
			ByteArrayOutputStream result = new ByteArrayOutputStream();

			reader.control(53, cmd, result);
			String encryptedIrand = Ulitily.byte2String(result.toByteArray());
			// Takes the text after the first comma. For a reply "AB,CD" externalRandom becomes
			// "CD"; with no comma indexOf gives -1, so the whole reply is used.
			externalRandom = encryptedIrand.substring(encryptedIrand.indexOf(",") + 1);
			// Removes the comma so "AB,CD" is returned as "ABCD", the combined string serverAuth
			// splits.
			encryptedIrand =  encryptedIrand.replace(",", "");
			DebugLog.log("encrypted irand: " + encryptedIrand);
			return encryptedIrand;
		} catch (COMException comErr) {

			DebugLog.warn("", "CardIAuthAndGetEAuthRnd COMException" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return null;
		} catch (Exception e) {

			DebugLog.warn("", "CardIAuthAndGetEAuthRnd Exception" + e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * Sends the same comma-separated form as cardIAuthAndGetEAuth and treats any reply without an
	 * exception as support; the reply's content is only logged.
	 */
	private Boolean testMultiApdu() {
		if (reader == null) {
			return false;
		}

		try {
			ByteArrayInputStream cmd = new ByteArrayInputStream(("0084000008"+","+"0084000008").getBytes());
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			reader.control(53, cmd, result);
			String encryptedIrand = Ulitily.byte2String(result.toByteArray());
			encryptedIrand =  encryptedIrand.replace(",", "");
			DebugLog.log("encrypted irand: " + encryptedIrand);
			return true;
		} catch (COMException comErr) {

			DebugLog.warn("", "CardMultiApduTest COMException" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return false;
		} catch (Exception e) {

			DebugLog.warn("", "CardMultiApduTest Exception" + e.getMessage());
			return false;
		}
	}
	
	
	/**
	 * Passes the server random through control(40) and returns the card's reply as text; also used
	 * in the second loop with the stage-1 random.
	 */
	private String cardIAuth(String irand) {
		if (reader == null) {
			return null;
		}

		try {
			ByteArrayInputStream cmd = new ByteArrayInputStream(irand.getBytes());
			ByteArrayOutputStream result = new ByteArrayOutputStream();

			reader.control(40, cmd, result);
			String encryptedIrand = Ulitily.byte2String(result.toByteArray());
			DebugLog.log("encrypted irand: " + encryptedIrand);
			
			return encryptedIrand;
		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return null;
		} catch (Exception e) {

			DebugLog.warn("", "CardIAuth Exception" + e.getMessage());
			return null;
		}
	}

	/**
	 * Sends the fixed command 0084000008 through control(40) and stores the reply in
	 * externalRandom as well as returning it.
	 */
	private String getExternalRandom() throws Exception {
		if (reader == null) {
			return null;
		}

		try {
			ByteArrayInputStream cmd = new ByteArrayInputStream("0084000008".getBytes());
			ByteArrayOutputStream result = new ByteArrayOutputStream();

			reader.control(40, cmd, result);
			externalRandom = Ulitily.byte2String(result.toByteArray());
			DebugLog.log("external random: " + externalRandom);

			return externalRandom;
		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return null;
		} catch (Exception e) {

			DebugLog.warn("", "CardGetEAuthRnd Exception" + e.getMessage());
			return null;
		}
	}

	/**
	 * Prefixes the random with 0403 and sends it through control(38). Only COMException is caught
	 * here; other exceptions reach authServerWithReader's catch and make it return false.
	 */
	private String readerInternalAuth(String irand) throws Exception {
		if (reader == null) {
			return null;
		}

		try {
			String apduS = "0403" + irand;
			ByteArrayInputStream cmd = new ByteArrayInputStream(apduS.getBytes());
			ByteArrayOutputStream result = new ByteArrayOutputStream();

			reader.control(38, cmd, result);


			// Decodes with ByteArrayOutputStream.toString, which uses the platform charset, rather
			// than Ulitily.byte2String.
			return result.toString();
		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return null;
		}
	}

	/**
	 * Builds "f6011&f6012&f6013&f6021" from the four file contents. The first three must all be
	 * read or the whole method returns null, and file 6021 is joined without a null check.
	 */
	private String readCardInfoFiles() throws Exception {
		String file6011 = readCardFile("6011");
		if (file6011 == null) {
			return null;
		}

		cardFileInfo = file6011 + "&";
		String file6012 = readCardFile("6012");
		if (file6012 == null) {
			return null;
		}

		cardFileInfo = cardFileInfo + file6012 + "&";
		String file6013 = readCardFile("6013");
		if (file6013 == null) {
			return null;
		}
		cardFileInfo = cardFileInfo + file6013 + "&";

		String file6021 = readCardFile("6021");
		cardFileInfo = cardFileInfo + file6021;
		return cardFileInfo;
	}

	/**
	 * Checks that the reader's reply contains 9000 anywhere in its text. With no null check on
	 * reader, a null reader raises an exception that the final catch turns into false.
	 */
	private Boolean verifyCardAuth(String in) {
		if (in == null) {
			DebugLog.log( "ServerGetIAuthRnd invalid parameter");
			return false;
		}


		try {
			ByteArrayInputStream cmd = new ByteArrayInputStream(in.getBytes());
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			reader.control(40, cmd, result);
			String eauthResult = Ulitily.byte2String(result.toByteArray());
			DebugLog.log("eauthResult:" + eauthResult);


			if (!eauthResult.contains("9000")) {
				DebugLog.log("fail to do extern auth for card...");
				return false;
			}

			return true;
		} catch (COMException comErr) {

			DebugLog.warn("", "connect reader Exception" + comErr.getMessage());
			comErr.printStackTrace();
			try {
				reader.control(33);
			} catch (Exception e1) {

				DebugLog.warn("", "disconnect reader Exception" + e1.getMessage());

			}
			reader = null;
			return false;

		} catch (Exception e) {

			DebugLog.warn("", "CardEAuth Exception" + e.getMessage());
			return false;
		}
	}

	// server related operation
	private Boolean connectServer() {
		// The protocol wraps a TFramedTransport around the socket, so the server must use framed
		// binary Thrift. The client is built before socket.open(), and any failure, including the
		// open, returns false.
		try {
			if (testServer == true) {
				socket = new TSocket(ipAddr, svrPort);
				TTransport transport = new TFramedTransport(socket);
				TProtocol protocol = new TBinaryProtocol(transport);
				serviceClient = new CryptoService.CryptoClient(protocol);
				socket.open();
			} else {
				socket = new TSocket(ipAddr, svrPort);
				TTransport transport = new TFramedTransport(socket);
				TProtocol protocol = new TBinaryProtocol(transport);
				serviceClient = new CryptoService.CryptoClient(protocol);
				socket.open();
			}

		} catch (Exception e) {
			DebugLog.log(  "exception:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}



	/**
	 * Runs two create calls on one request object. Stage 0 sends the serial and command reply and
	 * gets a session id and a random. The reordered random goes to the reader, and stage 1 sends
	 * the reader's answer. Each state below 0, and any exception, returns false.
	 */
	private Boolean authServerWithReader(String sn, String rand, int i) {
		if (sn == null || rand == null)
			return false;
		try {
			CreateRequest creq = new CreateRequest();
			creq.serial = sn;

			TelephonyManager telephonyManager = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can return null; the next branch then uses the ANDROID_ID setting as the
			// client id.
			creq.clientUID = telephonyManager.getDeviceId();
			if (creq.clientUID == null) {
				// 如果取不到IMEI值使用android id代替
				creq.clientUID = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			DebugLog.log("creq.clientUID" + creq.clientUID);

			creq.random = rand;
			creq.stage = 0;

			creq.isSetSerial();
			creq.isSetRandom();

			createResponse = serviceClient.create(creq);
			if (createResponse.state < 0) {
				DebugLog.log("fail to create state machine...");
				return false;
			}
			DebugLog.log(  "++++crsp.smid is " + createResponse.statMachId);
			DebugLog.log(  "++++ crsp.rand is " + createResponse.random);


			// At least 34 hex characters are needed for the swap below. With exactly 34 the loop
			// handles characters 0–31 in eight groups and the final byte at 32–33.
			if (createResponse.random.length() < 34) {
				DebugLog.log( "invalid data length" );
				return false;
			}

			// swap the two bytes of every 4-hex-digit group, then append the last byte
			String randReverse = "";
			// Example: "AABBCCDD…" becomes "BBAADDCC…". For length 34 the loop stops at i = 32, so
			// the trailing substring(32, 34) is appended unchanged.
			for (i = 0; i < createResponse.random.length() - 2; i = i + 4) {
				randReverse += (createResponse.random.subSequence(i + 2, i + 4));
				randReverse += (createResponse.random.subSequence(i, i + 2));
			}
			randReverse += (createResponse.random.substring(i, i + 2));


			String randResult = readerInternalAuth(randReverse);
			if (randResult == null) {
				DebugLog.log(  "ReaderAuth fail" );
				return false;

			}

			DebugLog.log(  "++++randResult is " + randResult);
			// Any reader answer shorter than 5 characters is treated as a failed reader
			// authentication.
			if (randResult.length() < 5) {
				DebugLog.log( "fail to auth server...");
				return false;
			}

			// stage 1
			creq.stage = 1;
			creq.random = randResult;
			creq.isSetRandom();
			// Overwrites createResponse with the stage-1 reply, whose statMachId is what the later
			// encrypt and decrypt requests carry.
			createResponse = serviceClient.create(creq);
			if (createResponse.state < 0) {
				DebugLog.log( "fail to auth reader...");
				return false;
			}


			DebugLog.log(  "create machine successfully..." );
			DebugLog.log(  "++++crsp.smid is " + createResponse.statMachId);
			DebugLog.log(  "++++ crsp.rand is " + createResponse.random);


		} catch (Exception e) {
			DebugLog.log(  "exception:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Stage 0 starts a new encrypt exchange and stage 1 a new decrypt exchange. Both carry the
	 * session id and certificate and return the server's internRandom for the card; any other
	 * stage value returns null.
	 */
	private String serverAuthStage(String file6002, int stage) {
		if (file6002 == null) {
			DebugLog.log( "ServerGetIAuthRnd invalid parameter");
			return null;
		}

		try {

			if (stage == 0) {
				DebugLog.log(  "~~~~~~~~~~~file6002" + file6002);
				encryptRequest = new EncryptRequest();
				encryptRequest.statMachId = createResponse.statMachId;
				encryptRequest.stage = 0;
				encryptRequest.certificate = file6002;

				// Thrift's generated validate throws when required fields are unset, and the catch
				// below turns that into null.
				encryptRequest.validate();
				DebugLog.log(  "~~~~~~~~~~~length:" + encryptRequest.certificate.length());
				EncryptResponse enrsp = serviceClient.encrypt(encryptRequest);
				if (enrsp.state < 0) {
					DebugLog.log("fail to encrypt, stage 0...");
					return null;
				}

				DebugLog.log("success to encrypt, stage 0...");
				DebugLog.log(  " rand:" + enrsp.internRandom);
				return enrsp.internRandom;

			} else if (stage == 1) {

				decryptRequest = new DecryptRequest();
				decryptRequest.statMachId = createResponse.statMachId;
				decryptRequest.stage = 0;
				decryptRequest.certificate = file6002;
				// Reads cardFileInfo, so readCardInfoFiles must have run before this stage.
				decryptRequest.data = cardFileInfo;
				decryptRequest.isSetCertificate();
				decryptRequest.isSetData();

				DecryptResponse drsp = serviceClient.decrypt(decryptRequest);
				if (drsp.state < 0) {
					DebugLog.log("fail to decrypt, stage 0...");
					return null;
				}


				DebugLog.log("success to decrypt, stage 0...");
				DebugLog.log(  "rand:" + drsp.internRandom);
				return drsp.internRandom;
			}
		} catch (Exception e) {
			DebugLog.log(  "exception:" + e.getMessage());
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * Input must hold at least 44 characters: the first 22 are sent as internRandom and the next
	 * 22 as externRandom, and anything after position 44 is dropped.
	 */
	private String serverAuth(String in) {
		if (in == null) {
			DebugLog.log( "ServerAuth invalid parameter");
			return null;
		}
		if (in.length() < 44) {
			DebugLog.log( "ServerAuth invalid parameter");
			return null;
		}

		try {
			encryptRequest.stage = 1;
			// Reuses the stage-0 request so its session id and certificate go out again with the
			// two randoms.
			encryptRequest.externRandom = in.substring(22, 44);
			encryptRequest.internRandom = in.substring(0, 22);
			EncryptResponse enrsp = serviceClient.encrypt(encryptRequest);
			if (enrsp.state < 0) {
				DebugLog.log("fail to encrypt, stage 1...");
				return null;
			}

			DebugLog.log("success to encrypt, stage 1...");
			DebugLog.log(  "result: " + enrsp.result);
			return enrsp.result;
		} catch (Exception e) {
			DebugLog.warn("", "ServerAuth Exception" + e.getMessage());
			return null;
		}

	}

	/**
	 * Completes the decrypt exchange started by serverAuthStage stage 1 on the same request
	 * object; a null decryptRequest causes an exception that is caught and returns null.
	 */
	private String serverGetCardInfo(String in) {
		try {
			decryptRequest.internRandom = in;
			decryptRequest.data = externalRandom;
			decryptRequest.stage = 1;
			decryptResponse = serviceClient.decrypt(decryptRequest);
			if (decryptResponse.state < 0) {
				DebugLog.log("fail to decrypt, stage 1...");
				return null;
			}

			DebugLog.log("success to decrypt, stage 1...");
			DebugLog.log(  "result: " + decryptResponse.result);
			return decryptResponse.result;
		} catch (Exception e) {
			DebugLog.warn("", "ServerGetCardInfo Exception" + e.getMessage());
			return null;
		}
	}


	private ReadListener readListener;


	/**
	 * The listener is optional; every send method below checks it for null, so a read works
	 * without one.
	 */
	public void setReadListener(ReadListener listener) {
		readListener = listener;
	}

	/**
	 * Reports a read status code to the listener, if one is set.
	 **/
	public void sendReadInfo(int s) {
		if (readListener != null) {
			readListener.readStatus(s);
		}

	}

	/**
	 * Forwards the value from readPower, which the local read path reports after its negative
	 * check.
	 */
	public void sendReadPower(int power) {
		if (readListener != null) {
			readListener.readPoverNum(power);
		}

	}

	/**
	 * Forwards the reader serial obtained by readReaderSn on the local read path.
	 */
	public void sendReadMsn(String msn) {
		if (readListener != null) {
			readListener.readMsn(msn);
		}
	}

}
