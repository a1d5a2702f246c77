// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package com.dallelor.system;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for the controller's runtime: bytes written are appended to the device folder's
 * "serial.out"; lines appended to "serial.in" after the port was made are read as they arrive.
 */
public class SerialPort {

    private long _position = JANOS.length("serial.in");
    private byte[] _buffer = new byte[0];
    private int _index;

    private final InputStream _inputStream = new InputStream() {
        @Override
        public int read() {
            byte[] b = new byte[1];
            return 0 > read(b, 0, 1) ? -1 : b[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            synchronized (SerialPort.this) {
                try {
                    while (_index >= _buffer.length) {
                        _buffer = JANOS.readLinesFrom("serial.in", _position);
                        _position += _buffer.length;
                        _index = 0;
                        if (0 == _buffer.length) {
                            Thread.sleep(100);
                        }
                    }
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
                int count = Math.min(len, _buffer.length - _index);
                System.arraycopy(_buffer, _index, b, off, count);
                _index += count;
                return count;
            }
        }

        @Override
        public int available() {
            synchronized (SerialPort.this) {
                return _buffer.length - _index;
            }
        }
    };

    private final OutputStream _outputStream = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (this) {
                JANOS.appendBytes("serial.out", Arrays.copyOfRange(b, off, off + len));
            }
        }
    };

    public InputStream getInputStream() {
        return _inputStream;
    }

    public OutputStream getOutputStream() {
        return _outputStream;
    }
}
