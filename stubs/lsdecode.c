/*
 * Stand-in for the native license decode library, which cannot be had here. It is our own code,
 * written from the callers in InterfaceLSDCODEAPI, and decodes the plain text format that the
 * README gives:
 *   license:           <feature> <version> <licences>
 *   revocation ticket: <feature> <version> <licences revoked> <check>
 * where <check> is the 32-bit FNV-1a hash, as 8 lowercase hex digits, of the secret key followed by
 * "<feature> <version> <revoked>". Built by the README's command into target/libdecod.so.
 */
#include <errno.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STATUS_INVALID_HANDLE 1
#define STATUS_NO_FREE_HANDLE 2
#define STATUS_MALFORMED_LICENSE 3
#define STATUS_BUFFER_TOO_SMALL 4
#define STATUS_MALFORMED_TICKET 5
#define STATUS_WRONG_SECRET_KEY 6

#define MAX_HANDLES 16
#define MAX_TEXT 1024
#define SEPARATORS " \t\r\n"

/* The layout of CodeT800 and of VLSrevocationTicketInfoT. */
typedef struct {
	char feature[64];
	char version[32];
	uint32_t number;
} decoded_t;

typedef struct {
	int open;
	char error[256];
	decoded_t code;
} decoder_t;

static decoder_t decoders[MAX_HANDLES];

static decoder_t *decoder(int handle)
{
	if (handle < 1 || handle > MAX_HANDLES || !decoders[handle - 1].open)
		return NULL;
	return &decoders[handle - 1];
}

/* Parses the first length bytes of text, split in copy, into out; a fourth field goes to rest. */
static int parse(const char *text, size_t length, int count, char *copy, decoded_t *out, char **rest)
{
	char *fields[4], *save = NULL, *end;
	unsigned long number;
	int n = 0;

	if (text == NULL || (length = strnlen(text, length)) >= MAX_TEXT)
		return 0;
	memcpy(copy, text, length);
	copy[length] = '\0';
	for (char *field = strtok_r(copy, SEPARATORS, &save); field; field = strtok_r(NULL, SEPARATORS, &save)) {
		if (n == count)
			return 0;
		fields[n++] = field;
	}
	if (n != count || strlen(fields[0]) >= sizeof out->feature || strlen(fields[1]) >= sizeof out->version
			|| fields[2][0] < '0' || fields[2][0] > '9')
		return 0;
	errno = 0;
	number = strtoul(fields[2], &end, 10);
	if (*end || errno || number > UINT32_MAX)
		return 0;
	memset(out, 0, sizeof *out);
	strcpy(out->feature, fields[0]);
	strcpy(out->version, fields[1]);
	out->number = (uint32_t) number;
	if (rest)
		*rest = fields[3];
	return 1;
}

static int normalize(const decoded_t *code, char *text, size_t size)
{
	return snprintf(text, size, "%s %s %u", code->feature, code->version, code->number);
}

static int decode(decoder_t *d, const char *license, decoded_t *code)
{
	char copy[MAX_TEXT];

	if (parse(license, MAX_TEXT, 3, copy, code, NULL))
		return 0;
	if (license == NULL)
		snprintf(d->error, sizeof d->error, "License string is NULL.");
	else
		snprintf(d->error, sizeof d->error,
				"Malformed license '%.100s': expected <feature> <version> <licences>.", license);
	return STATUS_MALFORMED_LICENSE;
}

int VLScgInitialize(int *handle)
{
	for (int i = 0; i < MAX_HANDLES; i++) {
		if (!decoders[i].open) {
			memset(&decoders[i], 0, sizeof decoders[i]);
			decoders[i].open = 1;
			*handle = i + 1;
			return 0;
		}
	}
	return STATUS_NO_FREE_HANDLE;
}

int VLScgCleanup(int *handle)
{
	decoder_t *d = decoder(*handle);

	if (d == NULL)
		return STATUS_INVALID_HANDLE;
	d->open = 0;
	return 0;
}

int VLScgReset(int handle, decoded_t *code)
{
	if (decoder(handle) == NULL)
		return STATUS_INVALID_HANDLE;
	memset(code, 0, sizeof *code);
	return 0;
}

int VLScgGetErrorMessage(int handle, char *buffer, int size)
{
	decoder_t *d = decoder(handle);

	if (d == NULL) {
		snprintf(buffer, size, "Invalid decoder handle %d.", handle);
		return STATUS_INVALID_HANDLE;
	}
	snprintf(buffer, size, "%s", d->error);
	return 0;
}

int VLScgDecodeLicenseExt(int handle, const char *any_license_string, char *license_string,
		int *license_string_buflen, decoded_t *code)
{
	decoder_t *d = decoder(handle);
	decoded_t decoded;
	int status, length;

	if (d == NULL)
		return STATUS_INVALID_HANDLE;
	if ((status = decode(d, any_license_string, &decoded)) != 0)
		return status;
	length = normalize(&decoded, NULL, 0);
	if (length >= *license_string_buflen) {
		snprintf(d->error, sizeof d->error, "Buffer of %d bytes is too small for a license of %d characters.",
				*license_string_buflen, length);
		return STATUS_BUFFER_TOO_SMALL;
	}
	normalize(&decoded, license_string, *license_string_buflen);
	*license_string_buflen = length;
	*code = decoded;
	return 0;
}

int VLScgDecodeLicense(int handle, const char *any_license_string, char *license_string,
		int license_string_len, decoded_t **code)
{
	decoder_t *d = decoder(handle);
	int status;

	if (d == NULL)
		return STATUS_INVALID_HANDLE;
	if ((status = decode(d, any_license_string, &d->code)) != 0)
		return status;
	if (license_string_len > 0)
		normalize(&d->code, license_string, license_string_len);
	*code = &d->code;
	return 0;
}

int VLScgDecodeLicenseRevocationTicket(const char *license_revocation_ticket_buffer,
		int license_revocation_ticket_buffer_size, const char *secret_key, int secret_key_length,
		decoded_t *revocation_ticket)
{
	decoded_t decoded;
	char copy[MAX_TEXT], text[MAX_TEXT], check[9], *given;
	uint32_t hash = 2166136261u;
	size_t key_length;

	if (license_revocation_ticket_buffer_size < 0 || secret_key == NULL || secret_key_length < 0
			|| !parse(license_revocation_ticket_buffer, license_revocation_ticket_buffer_size, 4, copy, &decoded, &given))
		return STATUS_MALFORMED_TICKET;
	key_length = strnlen(secret_key, secret_key_length);
	normalize(&decoded, text, sizeof text);
	for (size_t i = 0; i < key_length; i++)
		hash = (hash ^ (unsigned char) secret_key[i]) * 16777619u;
	for (const char *c = text; *c; c++)
		hash = (hash ^ (unsigned char) *c) * 16777619u;
	snprintf(check, sizeof check, "%08x", hash);
	if (strcmp(check, given) != 0)
		return STATUS_WRONG_SECRET_KEY;
	*revocation_ticket = decoded;
	return 0;
}
