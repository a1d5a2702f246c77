// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package com.dallelor.system;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the controller's runtime: each mail sent is written as one text file into the
 * device folder's "mail" folder instead of being delivered.
 */
public class MailComposer {

    private static int _sentCount;

    private String[] _to = new String[0];
    private String[] _cc = new String[0];
    private String[] _bcc = new String[0];
    private String _subject = "";
    private String _attachment = "";
    private String _message = "";

    public void setToAddress(String[] addresses) {
        _to = addresses;
    }

    public void setCcAddress(String[] addresses) {
        _cc = addresses;
    }

    public void setBccAddress(String[] addresses) {
        _bcc = addresses;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }

    public void setAttachment(String attachment) {
        _attachment = attachment;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void send() throws IOException {
        File folder = JANOS.file("mail");
        folder.mkdirs();
        String text = String.format("to: %s\ncc: %s\nbcc: %s\nsubject: %s\nattachment: %s\n\n%s\n",
                String.join(", ", _to), String.join(", ", _cc), String.join(", ", _bcc), _subject, _attachment, _message);
        synchronized (MailComposer.class) {
            File file = new File(folder, String.format("%d-%d.txt", System.currentTimeMillis(), ++_sentCount));
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
