/*
 * Maps the category strings of downloaded files to enum kinds; of() is the only lookup.
 */
package download;

//다운로드 파일 종류 (FileNetUtils.getFileCategory 의 분류 문자열)
public enum TypeCode {
    NONE("none"),
    TEXT("text"),
    PDF("pdf"),
    MOVIE("movie"),
    IMAGES("images"),
    DOC("doc"),
    SMI("smi"),
    MUSIC("music"),
    ZIP("zip"),
    ETC("etc");

    private final String value;

    TypeCode(String value) {
        this.value = value;
    }

    //분류 문자열에 맞는 종류, 모르는 값은 ETC
    public static TypeCode of(String category) {
        // The match is exact and case-sensitive: "pdf" gives PDF, while "PDF" and null give ETC.
        for (TypeCode code : values()) {
            if (code.value.equals(category)) {
                return code;
            }
        }
        return ETC;
    }

    public String getValue() {
        return value;
    }
}
