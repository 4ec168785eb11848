/*
 * A small FTP client that runs over one control socket. connect opens the socket, reads the
 * greeting, logs in with USER and PASS, and then creates and enters each segment of the account
 * directory. upload walks a flat list of entries in order: ".." moves up, a name ending in the
 * separator is created and entered, and any other entry is stored as a file through a passive-mode
 * data socket. Every command sent by send is followed by one or more get calls that read its
 * reply, which keeps replies in step with commands. All calls share the socket, output and input
 * fields, so connect must succeed first.
 */
package net.obnelin.gc;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

import net.obnelin.gc.exception.FTPException;

public class FTP {

  /**
   * The control connection and its writer and reader; connect sets them, and they stay null until
   * then.
   */
  Socket socket = null;
  PrintStream output = null;
  BufferedReader input = null;

  /**
   * Throws FTPException when the socket cannot be opened, the USER reply is not 331 or the PASS
   * reply is not 230; otherwise returns true.
   */
  public boolean connect(FTPAccount account) throws Exception {
    GC.getInstance().fireBuildProgressEvent(new BuildProgressEvent(
                      BuildProgressEvent.EVENT_PROGRESS,
                      new StringBuffer("Connecting to a ").append(account.getAddress()).toString(),
                      "Trying to establish FTP-connection",
                      0,
                      0));
    // Right after this block the server greeting is read and dropped, so the USER reply is not
    // mistaken for it.
    try {
      socket = new Socket(account.getAddress(), account.getPort());
      output = new PrintStream(socket.getOutputStream());
      input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    } catch (Exception e) {
      throw new FTPException(new StringBuffer("FTP : Cannot connect to ").
                            append(account.getAddress()).
                            append("!").
                            toString());
    }

    get();
    GC.getInstance().fireBuildProgressEvent(new BuildProgressEvent(
                      BuildProgressEvent.EVENT_PROGRESS,
                      new StringBuffer("Connecting to a ").append(account.getAddress()).toString(),
                      "Sending username...",
                      0,
                      0));
    send(new StringBuffer("USER ").append(account.getLogin()).toString());
    // 331 means a password is expected; any other reply to USER is reported as a bad username.
    if (get().startsWith("331")) {
      GC.getInstance().fireBuildProgressEvent(new BuildProgressEvent(
                      BuildProgressEvent.EVENT_PROGRESS,
                      new StringBuffer("Connecting to a ").append(account.getAddress()).toString(),
                      "Sending password...",
                      0,
                      0));
      send(new StringBuffer("PASS ").append(account.getPassword()).toString());
      // 230 means the login was accepted.
      if (get().startsWith("230")) {
        GC.getInstance().fireBuildProgressEvent(new BuildProgressEvent(
                      BuildProgressEvent.EVENT_PROGRESS,
                      new StringBuffer("Connected to ").append(account.getAddress()).toString(),
                      "Selecting destination directory...",
                      0,
                      0));

        // For "www/gallery" this sends MKD www, CWD www, MKD gallery and CWD gallery; leading or
        // doubled slashes give no empty segments.
        StringTokenizer dirs = new StringTokenizer(account.getDirectory(), "/");
        while(dirs.hasMoreTokens()) {
          setDirectory(dirs.nextToken());
        }
        GC.getInstance().fireBuildProgressEvent(new BuildProgressEvent(
                      BuildProgressEvent.EVENT_PROGRESS,
                      new StringBuffer("Connected to ").append(account.getAddress()).toString(),
                      "Connection properly established.",
                      0,
                      0));

        return true;
      } else {
        throw new FTPException("FTP : Illegal password!");
      }
    } else {
      throw new FTPException("FTP : Illegal username!");
    }

  }

  /**
   * The entries are String paths, and their order encodes the tree walk, so directory entries must
   * come before their files and be closed by "..". Returns false when backDirectory reports
   * failure.
   */
  public boolean upload(ArrayList files) throws Exception {
    for (int count = 0; count < files.size(); count++) {
      String filename = (String)files.get(count);
      if (filename.compareTo("..") == 0) {
        if (backDirectory() == false) {
          return false;
        }
      } else if (filename.endsWith(File.separator)) {
        // With "/" as the separator, "photos/" becomes "photos".
        filename = filename.substring(0, filename.length()-1);
        setDirectory(filename);
      } else {
        GC.getInstance().fireBuildProgressEvent(new BuildProgressEvent(
                      BuildProgressEvent.EVENT_PROGRESS,
                      new StringBuffer("Transferring file ").append(filename).toString(),
                      new StringBuffer("Sending file ").append(filename).toString(),
                      0,
                      (int)((100.0 * count) / files.size())));

        uploadFile(filename);
      }
    }
    return true;
  }

  /**
   * The MKD reply is read but not checked, so a directory that already exists does not stop the
   * CWD. Both replies must still be read to keep the reply stream aligned.
   */
  private boolean setDirectory(String path) throws Exception {
    send(new StringBuffer("MKD ").append(path).toString());
    String rep = get();
    send(new StringBuffer("CWD ").append(path).toString());
    rep = get();
    return true;
  }
  private boolean backDirectory() throws Exception {
    send("CDUP");
    String rep = get();
    return true;
  }

  /**
   * Opens a passive data connection, stores the file under its base name, then reads the replies
   * that follow the transfer.
   */
  private boolean uploadFile(String filename) throws Exception {
    int filePos = 0;
    int pos = 0;
    int pos2 = 0;
    send("PASV");
    String pasvAddr = get();

    pos = pasvAddr.indexOf("(");
    pos2 = pasvAddr.indexOf(",",pos+1);
    String a1 = pasvAddr.substring(pos+1, pos2);
    pos = pos2;
    pos2 = pasvAddr.indexOf(",",pos+1);
    String a2 = pasvAddr.substring(pos+1, pos2);
    pos = pos2;
    pos2 = pasvAddr.indexOf(",",pos+1);
    String a3 = pasvAddr.substring(pos+1, pos2);
    pos = pos2;
    pos2 = pasvAddr.indexOf(",",pos+1);
    String a4 = pasvAddr.substring(pos+1, pos2);
    pos = pos2;
    pos2 = pasvAddr.indexOf(",",pos+1);
    int p1 = Integer.parseInt(pasvAddr.substring(pos+1, pos2));
    pos = pos2;
    pos2 = pasvAddr.indexOf(")",pos+1);
    int p2 = Integer.parseInt(pasvAddr.substring(pos+1, pos2));

    // Binary type, so the bytes reach the server unchanged.
    send("TYPE I");
    get();
    // Only the part after the last local separator is sent, so the remote file goes into the
    // current remote directory.
    send(new StringBuffer("STOR ").append(filename.substring(filename.lastIndexOf(File.separator)+1)).toString());
    Socket transferSocket = null;
    try {
      transferSocket = new Socket(new StringBuffer(a1).append(".").append(a2).append(".").append(a3).append(".").append(a4).toString(), (p1<<8)+p2);
    } catch (Exception e) {
      throw new FTPException("FTP : Opening a socket for passive mode failed!");
    }

    try {
      OutputStream outdataport = transferSocket.getOutputStream();
      // The file is copied in chunks of up to 2048 bytes.
      byte[] b = new byte[2048];
      RandomAccessFile file = new RandomAccessFile(filename, "r");
      int amount;
      while ((amount = file.read(b)) > 0) {
        // Per-file percent is the bytes read so far over the file length.
        GC.getInstance().fireBuildProgressEvent(new BuildProgressEvent(
                      BuildProgressEvent.EVENT_PROGRESS,
                      null,
                      new StringBuffer(String.valueOf(file.getFilePointer())).append(" bytes transferred.").toString(),
                      (int)(100.0 * file.getFilePointer() / file.length()),
                      -1));
        outdataport.write(b, 0, amount);
        filePos += amount;
      }
      // Closing the data socket marks the end of the file for the server. The get that follows,
      // and the one after the try block, read the replies that STOR draws.
      file.close();
      outdataport.close();
      transferSocket.close();

      get();
    } catch (Exception e) {
      throw new FTPException(new StringBuffer("FTP : Uploading ").append(filename).append(" chucks failed!").toString());
    }

    String rep = get();
    return true;
  }

  /**
   * QUIT is sent without reading its reply before the streams and socket are closed.
   */
  public boolean disconnect() throws Exception {
    GC.getInstance().fireBuildProgressEvent(new BuildProgressEvent(
                      BuildProgressEvent.EVENT_PROGRESS,
                      "Disconnecting",
                      "",
                      100,
                      100));
    send("QUIT");
    try {
      input.close();
      output.close();
      socket.close();
    } catch (Exception e) {
      throw new FTPException("FTP : Disconnect failed. Probably no problem!");
    }
    return true;
  }

  /**
   * Every outgoing line is echoed to standard output, with the PASS argument masked. Throws
   * FTPException when connect has not set the writer.
   */
  private boolean send(String string) throws Exception {
    if (output != null) {
      // never echo the password to the console
      if (string.startsWith("PASS ")) {
        System.out.println("PASS ****");
      } else {
        System.out.println(string);
      }
      output.println(string);
      return true;
    }
    throw new FTPException("FTP : Send failed!");
  }

  /**
   * Returns the final line of a reply, which is three digits and then whitespace. Continuation
   * lines are skipped: "230-Welcome" is passed over and "230 Logged in" is returned. End of stream
   * and lines too short for these checks raise exceptions, which are rethrown as FTPException.
   */
  private String get() throws Exception {
    String string;
    try {
      // skip lines until a reply of the form "NNN " arrives
      while (true) {
        string = input.readLine();
        System.out.println(string);
        if(!Character.isDigit(string.charAt(0)))
          continue;
        if(!Character.isDigit(string.charAt(1)))
          continue;
        if(!Character.isDigit(string.charAt(2)))
          continue;
        if(Character.isWhitespace(string.charAt(3)))
          break;
      }
    } catch (Exception e) {
      throw new FTPException("FTP : Reading data from server failed!");
    }
    return string;
  }


}
