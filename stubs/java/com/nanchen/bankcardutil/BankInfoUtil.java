// Replacement for the BankCardUtil library (com.nanchen.bankcardutil), written for this app: bank name, bank id
// and card type from the card number's issuer prefix (BIN), from a small table; unknown numbers give 未知.
package com.nanchen.bankcardutil;

public class BankInfoUtil {
    private static final String UNKNOWN = "未知";
    // prefix, bank name, bank id, card type
    private static final String[][] BINS = {
            {"622848", "中国农业银行", "ABC", "借记卡"},
            {"622845", "中国农业银行", "ABC", "借记卡"},
            {"621700", "中国建设银行", "CCB", "借记卡"},
            {"436742", "中国建设银行", "CCB", "借记卡"},
            {"622700", "中国建设银行", "CCB", "借记卡"},
            {"622202", "中国工商银行", "ICBC", "借记卡"},
            {"621226", "中国工商银行", "ICBC", "借记卡"},
            {"622588", "招商银行", "CMB", "借记卡"},
            {"621661", "中国银行", "BOC", "借记卡"},
            {"622262", "交通银行", "BOCOM", "借记卡"},
            {"621799", "中国邮政储蓄银行", "PSBC", "借记卡"},
            {"622908", "兴业银行", "CIB", "借记卡"},
    };

    private String bankName = UNKNOWN, bankId = UNKNOWN, cardType = UNKNOWN;

    /**
     * The lookup table holds only twelve prefixes, so most real card numbers leave all three
     * fields 未知; the library's own table covers far more issuers.
     */
    public BankInfoUtil(String cardNumber) {
        String n = cardNumber == null ? "" : cardNumber.replaceAll("\\s", "");
        for (String[] row : BINS) {
            if (n.startsWith(row[0])) {
                bankName = row[1];
                bankId = row[2];
                cardType = row[3];
                return;
            }
        }
    }

    public String getBankName() { return bankName; }

    public String getBankId() { return bankId; }

    public String getCardType() { return cardType; }
}
