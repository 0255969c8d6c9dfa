/*
 * Parses a fixed 118-byte frame whose first two bytes, big-endian, form a flag word. Bits 15 to 12
 * each mark a fixed-offset section: serial at 2, card info at 6, key info at 16, ATS at 22. Bit 11
 * turns on block data, where bits 0 to 7 pick which 11-byte blocks, at 30 + i*11, are copied.
 * Example: flag bytes 0x88 0x03 give 0x8803, so the serial and blocks 0 and 1, at offsets 30 and
 * 41, are read.
 */
package unnamed;

/**
 * Frame data
 *
 */
public class ResponseFrame
{
    private int flags; //16个bit的含义

    private byte[] serialNo; //如果bit15=1，那么就有这项
    private byte[] cardInfo; //如果bit14=1，那么就有这项
    private byte[] keyInfo; //如果bit13=1，那么就有这项
    private byte[] atsData; //如果bit12=1，那么就有这项
    private byte[][] blockData; //如果bit11=1，那么就有这项
    private boolean[] blockPresent;

    private boolean hasSerialNo;
    private boolean hasCardInfo;
    private boolean hasKeyInfo;
    private boolean hasAtsData;
    private boolean hasBlockData;

    
    public ResponseFrame()
    {
    	serialNo = new byte[4];
    	cardInfo = new byte[10];
    	keyInfo = new byte[6];
    	atsData = new byte[8];
    	blockData = new byte[8][11];
    	blockPresent = new boolean[8];
    	
    	hasSerialNo = false;
    	hasKeyInfo = false;
    	hasAtsData = false;
    }
    
    public ResponseFrame(byte[] data)
    {
    	// Any other length returns at once, leaving every array null and every has-flag false.
    	if (data.length != 118)
    		return;
    	
    	serialNo = new byte[4];
    	cardInfo = new byte[10];
    	keyInfo = new byte[6];
    	atsData = new byte[8];
    	blockData = new byte[8][11];
    	blockPresent = new boolean[8];
    	
    	flags = (data[0] & 0xFF) * 256 + (data[1] & 0xFF);
    	if ((flags >> 15 & 1) > 0)
    	{
    		hasSerialNo = true;
    		System.arraycopy(data, 2, serialNo, 0, 4);
    	}
    	if((flags >> 14 & 1) > 0)
    	{
    		hasCardInfo = true;
    		System.arraycopy(data, 6, cardInfo, 0, 10);
    	}
    	if ((flags >> 13 & 1) > 0)
    	{
    		hasKeyInfo = true;
    		System.arraycopy(data, 16, keyInfo, 0, 6);
    	}
    	if ((flags >> 12 & 1) > 0)
    	{
    		hasAtsData = true;
    		System.arraycopy(data, 22, atsData, 0, 8);
    	}
    	if ((flags >> 11 & 1) > 0)
    	{
    		hasBlockData = true;
    		for (int i = 0; i < 8; i++)
    		{
    			if ((flags >> i & 1) > 0) {
    				blockPresent[i] = true;
    				System.arraycopy(data, 30 + i * 11, blockData[i], 0, 11);
    			}
    		}
    	} else {
    		return;
    	}
    }
}
