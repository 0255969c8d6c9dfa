package unnamed;

/**
 * The crypto server's answer to an EncryptRequest. It has DecryptResponse's fields (state,
 * internRandom, result) with the same ids and wire types, so it reads and writes as that struct.
 */
public class EncryptResponse extends DecryptResponse {
}
